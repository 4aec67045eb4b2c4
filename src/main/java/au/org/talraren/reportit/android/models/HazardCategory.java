/*
 * A hazard category built from one server JSON object, holding its id, name, key and the hazard
 * types listed in its "types" array, each parsed into a HazardType. It is Serializable because a
 * Serializable Report holds one.
 */
package au.org.talraren.reportit.android.models;

import java.io.Serializable;
import java.util.ArrayList;

import net.velbeza.android.utilities.json.JsonArray;
import net.velbeza.android.utilities.json.JsonObject;

public class HazardCategory implements Serializable {

    public int uniqueId;
    public String name;
    public ArrayList<HazardType> types = new ArrayList<>();
    public String riskmanKey;

    public HazardCategory(JsonObject obj) {
        uniqueId = obj.getInt("id");
        name = obj.getString("name");
        riskmanKey = obj.getString("riskmanKey");
        // The "types" array is read with no null check, so every category object must carry it.
        JsonArray typesArray = obj.getArray("types");
        for (Object o : typesArray) {
            types.add(new HazardType((JsonObject)o));
        }
    }
}
