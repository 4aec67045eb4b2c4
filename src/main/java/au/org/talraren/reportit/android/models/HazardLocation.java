/*
 * A node in a tree of hazard locations parsed from JSON. The "children" array of each object is
 * turned recursively into child HazardLocation nodes, so nesting of any depth becomes a matching
 * tree.
 */
package au.org.talraren.reportit.android.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import net.velbeza.android.utilities.json.JsonArray;
import net.velbeza.android.utilities.json.JsonObject;

public class HazardLocation implements Serializable {

    public int uniqueId;
    public String name;
    public ArrayList<HazardLocation> children = new ArrayList<>();
    public String riskmanKey;

    // Constructors

    public HazardLocation(JsonObject obj) {
        uniqueId = obj.getInt("id");
        name = obj.getString("name");
        riskmanKey = obj.getString("riskmanKey");
        // The local name hides the field, so the field is reached as this.children. When the array
        // is absent, the field's list stays empty.
        JsonArray children = obj.getArray("children");
        if (children != null) {
            Iterator i = children.iterator();
            while (i.hasNext()) {
                JsonObject childObj = (JsonObject)i.next();
                this.children.add(new HazardLocation(childObj));
            }
        }

    }
}
