package au.org.talraren.reportit.android.utils;

import android.content.Context;
import android.os.AsyncTask;

import au.org.talraren.reportit.android.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps Serializable objects in the app's private files, one file per name.
 */
public class CacheUtils {

    /**
     * Returns the object stored under name, or null when there is none or it can't be read.
     */
    public static Object readObjectFromFile(Context context, String name) {
        File file = new File(context.getFilesDir(), name);

        if (!file.exists()) {
            return null;
        }

        try (ObjectInputStream stream = new ObjectInputStream(new FileInputStream(file))) {
            return stream.readObject();
        }
        catch (Exception e) {
            App.logError("Error reading " + name + ": " + e);
            return null;
        }
    }

    /**
     * Writes an object to the file of the given name in the background, replacing what was there.
     */
    public static class SaveObjectTask extends AsyncTask<Void, Void, Void> {
        private Context _context;
        private Object _object;
        private String _name;

        public SaveObjectTask(Context context, Object object, String name) {
            _context = context;
            _object = object;
            _name = name;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try (ObjectOutputStream stream = new ObjectOutputStream(new FileOutputStream(new File(_context.getFilesDir(), _name)))) {
                stream.writeObject(_object);
            }
            catch (Exception e) {
                App.logError("Error writing " + _name + ": " + e);
            }

            return null;
        }
    }
}
