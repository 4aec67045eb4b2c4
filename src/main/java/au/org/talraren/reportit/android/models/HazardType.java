/*
 * A hazard type within a category, holding the id and name read from its JSON object.
 */
package au.org.talraren.reportit.android.models;

import java.io.Serializable;

import net.velbeza.android.utilities.json.JsonObject;

public class HazardType implements Serializable {

    public int uniqueId;
    public String name;

    public HazardType(JsonObject obj) {
        uniqueId = obj.getInt("id");
        name = obj.getString("name");
    }
}
