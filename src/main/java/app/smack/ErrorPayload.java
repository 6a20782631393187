/*
 * Gson-mapped error reply: a numeric return_code, description text and a list of member names.
 */
package app.smack;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class ErrorPayload
{
    @SerializedName("return_code")
    public int returnCode;
    @SerializedName("description")
    public String description;

    @SerializedName("members")
    public ArrayList<String> members;
}
