package net.velbeza.android.utilities.json;

import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import net.velbeza.android.utilities.Application;

/**
 * The JsonObject class is used to read, write and parse json objects.
 *
 */
public class JsonObject extends HashMap<String, Object> {
	
	/**
     * Parses the jsonString and returns a JsonObject instance of
     * the json object defined by it.
     * 
     * @param jsonString		The json object defined as string
     * @return	JsonObject		A JsonObject instance of the string
     */
    public static JsonObject fromString (String jsonString) {
    	// A null jsonString throws NullPointerException from the StringReader constructor before
    	// any parsing starts.
    	return parse(new StringReader(jsonString));
    }
    
    /**
     * Reads and parses the inputStream and returns a JsonObject instance
     * of the json object received by the inputstream.
     * 
     * @param inputStream		The inputStream to read the json object from
     * @return	JsonObject		JsonObject instance of the inputstream
     */
    public static JsonObject fromInputStream (InputStream inputStream) {
    	// Bytes are decoded with the platform default charset, so non-ASCII content depends on the
    	// device setting.
    	return parse(new InputStreamReader(inputStream));
    }
    
    /**
     * Parses the bytes an returns a JsonObject instance of the json object defined by it.
     * 
     * @param bytes
     * @return	JsonObject		JsonObject instance from the byte array
     */
    public static JsonObject fromBytes (byte[] bytes) {
    	return fromInputStream(new ByteArrayInputStream(bytes));
    }
    
    
    /**
     * Parses the jsonString returned by the reader and creates a JsonObject from it.
     * 
     * @param reader
     * @return	JsonObject		The JsonObject parsed from the Reader
     */
	private static JsonObject parse (Reader reader) {
		// Every parse failure reaches the caller as an unchecked RuntimeException wrapping the
		// cause. Errors from close are swallowed so they cannot replace the result or the original
		// exception.
		JsonReader jsonReader = new JsonReader(reader);
		
		try {
			return Serialiser.readObject(jsonReader);
		}catch (Exception e) {
			throw new RuntimeException(e);
		}finally {
			try {
				jsonReader.close();
			}catch (Exception e) { }
		}
	}
    
	/**
	 * @param key	The key to find the corresponding String for in the JsonObject
	 * @return	String 	The String value of the key in the JsonObject
	 */
	public String getString (String key) {
    	Object object = this.get(key);
    	// Returns null both for a missing key and for a key mapped to null. Non-string values use
    	// their own toString, e.g. a Double 3 gives "3.0".
    	return (object != null) ? object.toString() : null;
    }
	
    /**
     * @param key	The key to find the corresponding int for in the JsonObject
     * @return	Integer		Integer representation of the key in the JsonObject
     */
    public int getInt (String key) {
    	Object obj = this.get(key);
    	// A missing key throws NullPointerException rather than returning a default. Fractional
    	// values are truncated toward zero, e.g. -2.9 gives -2.
    	if (obj instanceof Double) return (((Double)obj).intValue());
    	else if (obj instanceof Float) return (((Float)obj).intValue());
    	else if (obj instanceof String) return Integer.valueOf((String)obj);
    	return ((Integer)obj).intValue();
    }
    
    /**
     * @param key	The key to find the corresponding long for in the JsonObject
     * @return	Long	Long representation of the key in the JsonObject
     */
    public long getLong (String key) {
    	Object obj = this.get(key);
    	// Fractional values are truncated toward zero, e.g. 7.8 gives 7. Strings are not parsed
    	// here, unlike getInt.
    	if (obj instanceof Double) return (((Double)obj).longValue());
    	else if (obj instanceof Float) return (((Float)obj).longValue());
    	else if (obj instanceof Integer) return ((Integer)obj).longValue();
    	return ((Long)obj).longValue();
    }
    
    /**
     * @param key	The key to find the corresponding double for in the JsonObject
     * @return	Double 	Double representation of the key in the JsonObject
     */
    public double getDouble (String key) {
    	Object obj = this.get(key);
    	// Integer values are widened exactly, e.g. 3 gives 3.0.
    	if (obj instanceof Integer) return ((Integer)obj).doubleValue();
    	return ((Double)obj).doubleValue();
    }
    
    /**
     * @param key	The key to find the corresponding boolean for in the JsonObject
     * @return	boolean		Whether the key in the JsonObject is set to true or not
     */
    public boolean getBoolean (String key) {
    	Object obj = this.get(key);
    	// A missing key or a key mapped to null reads as false instead of throwing.
    	if (obj != null) return ((Boolean)obj).booleanValue();
    	return false;
    }
    
    /**
     * @param key	The key to find the corresponding JsonObject for in the JsonObject
     * @return	JsonObject 	THe corresponding JsonObject for in the JsonObject
     */
    public JsonObject getObject (String key) {
    	return (JsonObject)this.get(key);
    }
    
    
    /**
     * @param key	The key to find the corresponding JsonArray for in the JsonObject
     * @return	JsonArray 	The corresponding JsonArray for in the JsonObject
     */
    @SuppressWarnings("rawtypes")
	public <T>JsonArray<T> getArray (String key) {
    	// The cast is unchecked, so the element type T is not verified. A mismatch shows up only
    	// when an element is used.
    	return (JsonArray)this.get(key);
    }
    
    
    /**
     * @return JsonObject in the string representation
     */
    @Override
    public String toString () {
		// Stays null if serialisation fails, since the error is only logged.
		String result = null;
		
		try {
			StringWriter stringWriter = new StringWriter();
			JsonWriter jsonWriter = new JsonWriter(stringWriter);
			jsonWriter.setIndent("\t");
			Serialiser.writeObject(this, jsonWriter);
			// Flushing before reading the StringWriter makes sure everything the JsonWriter holds
			// has reached it.
			jsonWriter.flush();
			result = stringWriter.toString();
			stringWriter.close();
		}catch (Exception e) {
			Application.log("JsonObject.toString(): " + e);
		}
		return result;
	}
    
    /**
     * @return JsonObject in the byte representation
     */
    public byte[] toBytes () {
    	byte[] result = null;
		
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// A failed write throws, so on failure this returns null.
			this.write(outputStream);
			result = outputStream.toByteArray();
			outputStream.close();
		}catch (Exception e) {
			Application.log("JsonObject.toBytes(): " + e);
		}
		return result;
    }
    
    /**
     * @param outputStream		The ouputstream to which the json object is written
     */
    public void write (OutputStream outputStream) {
    	try{
    		// Encodes with the platform default charset. The stream is flushed but never closed,
    		// so the caller keeps ownership of it.
    		JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(outputStream));
    		jsonWriter.setIndent("\t");
			Serialiser.writeObject(this, jsonWriter);
			jsonWriter.flush();
		}catch (Exception e) {
			throw new RuntimeException(e);
		}
    }
}
