// Stand-in for the vivo push SDK's IPushActionListener (com.vivo.push), a vendor SDK no registry serves.
package com.vivo.push;

/** Told the outcome of a push switch: state 0 is success. */
public interface IPushActionListener {
    void onStateChanged(int state);
}
