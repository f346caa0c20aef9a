/*
 * A Gson-serialized favourite contact with public fields.
 */
package com.quanelix.row.calls.model2;

public class FavouriteContact {

    public String name;
    public String phoneNumber;
    public String imageUrl;
    public int type;


    public FavouriteContact() {
    }
}
