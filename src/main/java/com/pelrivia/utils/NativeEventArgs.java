/*
 * Carries one event as a handler Id, an EventId and a string payload Args, and converts the whole
 * object to and from JSON through JsonParser. ParseArgs runs only the Args payload through the
 * same parser into an object of the given class.
 */
package com.pelrivia.utils;

import org.json.JSONException;

public class NativeEventArgs {
	
    public NativeEventArgs() {
	}
    
    public NativeEventArgs(int id) {
    	Id = id;
    }
    
    public NativeEventArgs(int id, int eventId) {
    	Id = id;
    	EventId = eventId;
    }
    
    public NativeEventArgs(int id, int eventId, String args) {
    	Id = id;
    	EventId = eventId;
    	Args = args;
    }
	
	/**
	 * The cast to T is unchecked, so naming a T that does not match c fails only where the caller
	 * uses the result.
	 */
	public <T> T ParseArgs (Class c) throws JSONException, IllegalAccessException, InstantiationException {
		return (T) JsonParser.fromJson(Args, c);
	}
		
	public String Serialize() throws JSONException, IllegalAccessException {
		return JsonParser.toJson(this);
	}
	
	public static NativeEventArgs Deserialize(String json) throws IllegalAccessException, JSONException, InstantiationException {
		return (NativeEventArgs) JsonParser.fromJson(json, NativeEventArgs.class);
	}
	
    public int EventId;
    
    public int Id;
    
    public String Args;
}
