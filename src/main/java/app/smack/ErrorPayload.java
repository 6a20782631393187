package app.smack;

import java.util.ArrayList;

import serialization.JsonKey;

/**
 * Fields of a JSON error body, bound by their JsonKey names.
 */
public class ErrorPayload
{
    @JsonKey("return_code")
    public int returnCode;
    @JsonKey("description")
    public String description;

    @JsonKey("members")
    public ArrayList<String> members;
}
