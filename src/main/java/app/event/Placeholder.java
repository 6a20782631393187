/*
 * Carries no data at all; an instance conveys information only through its type.
 */
package app.event;

public class Placeholder{

    public Placeholder(){
    }
}
