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
import java.util.ArrayList;

import net.velbeza.android.utilities.Application;

/**
 * JsonArray - a class to parse, read and create json arrays.
 *
 */
public class JsonArray<T> extends ArrayList<T> {
    
    /**
     * Parses the jsonString and creates a JsonArray instance of it.  
     *
     * @param jsonString
     * @return JsonArray
     */
    @SuppressWarnings("rawtypes")
    public static JsonArray fromString (String jsonString) {
    	// A null jsonString throws NullPointerException from the StringReader constructor before
    	// any parsing starts.
    	return parse(new StringReader(jsonString));
    }
    
    /**
     * Reads and parses the inputStream and creates a JsonArray instance of it.
     * 
     * @param inputStream
     * @return	JsonArray		JsonArray instance from the inputStream
     */
    @SuppressWarnings("rawtypes")
    public static JsonArray fromInputStream (InputStream inputStream) {
    	// Bytes are decoded with the platform default charset, so non-ASCII content depends on the
    	// device setting.
    	return parse(new InputStreamReader(inputStream));
    }
    
    /**
     * Parses the bytes an returns a JsonArray instance of them.
     * 
     * @param bytes
     * @return	JsonArray		JsonArray instance from the byte array
     */
    @SuppressWarnings("rawtypes")
    public static JsonArray fromBytes (byte[] bytes) {
    	return fromInputStream(new ByteArrayInputStream(bytes));
    }
    
    /**
     * Every parse failure reaches the caller as an unchecked RuntimeException wrapping the cause.
     * Errors from close are swallowed so they cannot replace the result or the original exception.
     */
    @SuppressWarnings("rawtypes")
	private static JsonArray parse (Reader reader) {
		JsonReader jsonReader = new JsonReader(reader);
		
		try {
			return Serialiser.readArray(jsonReader);
		}catch (Exception e) {
			throw new RuntimeException(e);
		}finally {
			try {
				jsonReader.close();
			}catch (Exception e) { }
		}
	}
    
    /**
     * @param index
     * @return	String 	String representation of the object in the JsonArray
     */
    public String getString (int index) {
    	return this.get(index).toString();
    }
    
    /**
     * @param index
     * @return	Integer		Integer representation of the object in the JsonArray
     */
    public int getInt (int index) {
    	Object obj = this.get(index);
    	// Fractional values are truncated toward zero, e.g. 2.9 gives 2 and -2.9 gives -2. A null
    	// element throws NullPointerException.
    	if (obj instanceof Double) return (((Double)obj).intValue());
    	else if (obj instanceof Float) return (((Float)obj).intValue());
    	return ((Integer)obj).intValue();
    }
    
    /**
     * @param index
     * @return	Long	Long representation of the object in the JsonArray
     */
    public long getLong (int index) {
    	Object obj = this.get(index);
    	// Fractional values are truncated toward zero, e.g. 7.8 gives 7.
    	if (obj instanceof Double) return (((Double)obj).longValue());
    	else if (obj instanceof Float) return (((Float)obj).longValue());
    	else if (obj instanceof Integer) return ((Integer)obj).longValue();
    	return ((Long)obj).longValue();
    }
    
    /**
     * @param index
     * @return	Double 	Double representation of the object in the JsonArray
     */
    public double getDouble (int index) {
    	Object obj = this.get(index);
    	// Integer elements are widened exactly, e.g. 3 gives 3.0.
    	if (obj instanceof Integer) return ((Integer)obj).doubleValue();
    	return ((Double)obj).doubleValue();
    }
    
    /**
     * @param index
     * @return	boolean
     */
    public boolean getBoolean (int index) {
    	// A null element throws NullPointerException here.
    	return ((Boolean)this.get(index)).booleanValue();
    }
    
    /**
     * @param index
     * @return Object of class JsonObject
     */
    public JsonObject getObject (int index) {
    	return (JsonObject)this.get(index);
    }
    
    
    public JsonArray getArray (int index) {
    	return (JsonArray)this.get(index);
    }
    
    /**
     * @return JsonArray in the string representation
     */
    @Override
    public String toString () {
		// Stays null if serialisation fails, since the error is only logged.
		String result = null;
		
		try {
			StringWriter stringWriter = new StringWriter();
			JsonWriter jsonWriter = new JsonWriter(stringWriter);
			jsonWriter.setIndent("\t");
			Serialiser.writeArray(this, jsonWriter);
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
     * @return JsonArray in the byte representation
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
     * @param outputStream		The ouputstream to which the json array is written
     */
    public void write (OutputStream outputStream) {
    	try{
    		// Encodes with the platform default charset. The stream is flushed but never closed,
    		// so the caller keeps ownership of it.
    		JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(outputStream));
    		jsonWriter.setIndent("\t");
			Serialiser.writeArray(this, jsonWriter);
			jsonWriter.flush();
		}catch (Exception e) {
			throw new RuntimeException(e);
		}
    }
}
