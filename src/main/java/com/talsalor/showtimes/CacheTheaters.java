/*
 * Writes the theaters JSON built by HtmlParsingTask to storage by handing its text, the fixed name
 * in FILENAME and a Context to IO.writeCacheData.
 */
package com.talsalor.showtimes;

import android.content.Context;
import android.os.Environment;

import com.androidhelper.IO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.json.JSONObject;
import org.jsoup.nodes.Document;

public class CacheTheaters {
	
	public static final String FILENAME = "theaters";

	/**
	 * Stores the object's toString form, which org.json emits as compact single-line JSON, so a
	 * reader must parse it back with JSONObject.
	 */
	public static void cacheJson(JSONObject json, Context act) {
		IO.writeCacheData(act, FILENAME, json.toString());		
	}
	
	private void cacheDoc(Document doc){
        try
        {
            File root = new File(Environment.getExternalStorageDirectory(), "document");
            FileOutputStream fOut = new FileOutputStream(root);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.append(doc.toString());

            myOutWriter.close();

            fOut.close();
        }
        catch (Exception e){
           e.printStackTrace();
        }

	}

}
