/*
 * Converts JSON text into maps, lists of maps and Gson-bound objects, and turns a list of row maps
 * back into a JSON array string. getMap is the building block: jsonArray2List, getList and
 * searchJsonConvertor each re-serialize every array element and pass it through getMap. Each
 * method catches its own parse failures. getMap, getObject and getAnalystInfo then return null,
 * while the list and map methods return whatever they had collected, which may be empty or partly
 * filled. ListToJson goes the other way, writing a fixed set of upper-case keys by hand and
 * logging the result.
 */
package com.zalderia.guge.android.util;

import android.util.Log;

import com.zalderia.guge.android.domian.AnalystInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonConvertor {

	/**
	 * 将json格式的字符串转为Map对象
	 * 
	 * @param jsonString
	 * @return
	 */
	public static Map<String, Object> getMap(String jsonString) {
		// Values keep their org.json types, so nested objects and arrays stay JSONObject and
		// JSONArray, and a JSON null arrives as JSONObject.NULL rather than Java null.
		Map<String, Object> map = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);

			Iterator<String> keyIter = jsonObject.keys();
			String key;
			Object value;
			map = new HashMap<String, Object>();
			while (keyIter.hasNext()) {
				key = keyIter.next();
				value = jsonObject.get(key);
				map.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Returning null lets a caller tell a parse failure from "{}", which yields an empty
			// map.
			map = null;
		}

		return map;
	}

	/**
	 * Gson matches fields by name and needs no schema; any exception, including malformed JSON,
	 * makes this return null.
	 */
	public static <T> T getObject(String jsonString, Class<T> cls) {
		T t = null;
		try {
			Gson gson = new Gson();
			t = gson.fromJson(jsonString, cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	public static AnalystInfo getAnalystInfo(String jsonString) {
		AnalystInfo t = null;
		try {
			// Parsing with JSONObject first rejects text that is not a JSON object before Gson
			// sees it; Gson then reads the re-serialized form.
			JSONObject json = new JSONObject(jsonString);
			t = JsonConvertor.getObject(json.toString(), AnalystInfo.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return t;
	}

	public static List<Map<String, Object>> jsonArray2List(String jsonArray) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			JSONArray jsonmessage = new JSONArray(jsonArray);
			for (int i = 0; i < jsonmessage.length(); i++) {
				// getJSONObject throws if an element is not an object, which ends the loop; rows
				// added before that stay in the result, so "[{\"a\":1},2]" gives one map {a=1}.
				JSONObject row = jsonmessage.getJSONObject(i);
				Map<String, Object> map = JsonConvertor.getMap(row.toString());
				list.add(map);
			}
		} catch (JSONException e) {
			e.getStackTrace();
		}
		return list;
	}

	/**
	 * 根据json中的jsonArray，转换成list
	 * 
	 * @param jsonString
	 * @param key
	 * @return
	 */
	public static List<Map<String, Object>> getList(String jsonString, String key) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			JSONObject jsonMessageObj = new JSONObject(jsonString);
			// A missing key, or one that holds no array, throws here; the exception is caught and
			// an empty list is returned.
			JSONArray jsonmessage = jsonMessageObj.getJSONArray(key);
			for (int i = 0; i < jsonmessage.length(); i++) {
				JSONObject row = jsonmessage.getJSONObject(i);
				Map<String, Object> map = JsonConvertor.getMap(row.toString());
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Expects the shape {filed: {group: [rows...]}} and maps each group name to its rows, so
	 * {"data":{"A":[{"x":1}],"B":[]}} with filed "data" gives {A=[{x=1}], B=[]}.
	 */
	public static Map<String, List<Map<String, Object>>> searchJsonConvertor(
			String jsonArray, String filed) {
		Map<String, List<Map<String, Object>>> map = new HashMap<String, List<Map<String, Object>>>();
		try {
			JSONObject jsonSearchMessage = new JSONObject(jsonArray);
			// If the field is absent, the method returns an empty map.
			if (jsonSearchMessage.has(filed)) {
				String value = jsonSearchMessage.get(filed).toString();
				// The field's value is re-parsed from its string form, so it must be an object or
				// a string holding object JSON.
				JSONObject data = new JSONObject(value);
				Iterator<String> keyIter = data.keys();
				String key;

				while (keyIter.hasNext()) {
					key = keyIter.next();
					value = data.get(key).toString();
					// A group whose value is not a JSON array makes jsonArray2List catch the error
					// and return an empty list for that group.
					List<Map<String, Object>> values = jsonArray2List(value);
					map.put(key, values);
				}
			}
		} catch (JSONException e) {
			e.getStackTrace();
		}
		return map;
	}

	/**
	 * Only the listed keys are written, in this fixed order. Quoted keys take String.valueOf of
	 * the value as an escaped JSON string; the rest are written raw. An empty list gives "[\n\n]".
	 */
	public static String ListToJson(List<Map<String, Object>> rows) {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		sb.append("\n");
		for (int i = 0; i < rows.size(); i++) {
			Map<String, Object> map = rows.get(i);
			sb.append("{");
			sb.append("\n");
			if (map.containsKey("STKCODE"))
				sb.append("\"STKCODE\":" + JSONObject.quote(String.valueOf(map.get("STKCODE"))) + ",");
			// The newline is written whether or not the key is present, so an absent key leaves a
			// blank line in the row.
			sb.append("\n");
			if (map.containsKey("STKNAME"))
				sb.append("\"STKNAME\":" + JSONObject.quote(String.valueOf(map.get("STKNAME"))) + ",");
			sb.append("\n");
			if (map.containsKey("ANALYSTID"))
				sb.append("\"ANALYSTID\":" + map.get("ANALYSTID") + ",");
			sb.append("\n");
			if (map.containsKey("DOCTIME"))
				sb.append("\"DOCTIME\":" + map.get("DOCTIME") + ",");
			sb.append("\n");
			if (map.containsKey("TITLE"))
				sb.append("\"TITLE\":" + JSONObject.quote(String.valueOf(map.get("TITLE"))) + ",");
			sb.append("\n");
			if (map.containsKey("MKTCODE"))
				sb.append("\"MKTCODE\":" + map.get("MKTCODE") + ",");
			sb.append("\n");
			if (map.containsKey("BROKERID"))
				sb.append("\"BROKERID\":" + map.get("BROKERID") + ",");
			sb.append("\n");
			if (map.containsKey("BROKERNAME"))
				sb.append("\"BROKERNAME\":" + JSONObject.quote(String.valueOf(map.get("BROKERNAME"))) + ",");
			sb.append("\n");
			if (map.containsKey("BIGTYPE"))
				sb.append("\"BIGTYPE\":" + map.get("BIGTYPE") + ",");
			sb.append("\n");
			if (map.containsKey("OBJID"))
				sb.append("\"OBJID\":" + map.get("OBJID") + ",");
			sb.append("\n");
			if (map.containsKey("DOCID"))
				sb.append("\"DOCID\":" + map.get("DOCID") + ",");
			sb.append("\n");
			if (map.containsKey("TARGETPRICE"))
				sb.append("\"TARGETPRICE\":" + map.get("TARGETPRICE") + ",");
			sb.append("\n");
			if (map.containsKey("ACCESSTIME"))
				sb.append("\"ACCESSTIME\":" + map.get("ACCESSTIME") + ",");
			sb.append("\n");
			if (map.containsKey("CLOSEPRICE"))
				sb.append("\"CLOSEPRICE\":" + map.get("CLOSEPRICE") + ",");
			sb.append("\n");
			if (map.containsKey("INCREASETARGET"))
				sb.append("\"INCREASETARGET\":" + JSONObject.quote(String.valueOf(map.get("INCREASETARGET")))
						+ ",");
			sb.append("\n");
			if (map.containsKey("CURRENTTIME"))
				sb.append("\"CURRENTTIME\":" + map.get("CURRENTTIME") + ",");
			sb.append("\n");
			if (map.containsKey("ANALYSTNAME"))
				sb.append("\"ANALYSTNAME\":" + JSONObject.quote(String.valueOf(map.get("ANALYSTNAME"))) + ",");
			sb.append("\n");
			if (map.containsKey("OLDSTKCODE"))
				sb.append("\"OLDSTKCODE\":" + JSONObject.quote(String.valueOf(map.get("OLDSTKCODE"))) + ",");
			sb.append("\n");
			if (map.containsKey("OLDSTKNAME"))
				sb.append("\"OLDSTKNAME\":" + JSONObject.quote(String.valueOf(map.get("OLDSTKNAME"))) + ",");
			sb.append("\n");
			if (map.containsKey("MAXTRADEDATE"))
				sb.append("\"MAXTRADEDATE\":" + map.get("MAXTRADEDATE") + ",");
			sb.append("\n");
			if (map.containsKey("INCREASEPRICE"))
				sb.append("\"INCREASEPRICE\":" + map.get("INCREASEPRICE") + ",");
			sb.append("\n");
			if (map.containsKey("OLDDOCTIME"))
				sb.append("\"OLDDOCTIME\":" + map.get("OLDDOCTIME") + ",");
			sb.append("\n");
			// The last field's comma is dropped, as JSON allows none before the closing brace.
			if (sb.lastIndexOf(",") > sb.lastIndexOf("{"))
				sb.deleteCharAt(sb.lastIndexOf(","));
			sb.append("}");
			// Rows are separated by a comma and newline, with none after the last row.
			if (i != rows.size() - 1) {
				sb.append(",");
				sb.append("\n");
			}
		}
		sb.append("\n");
		sb.append("]");
		// The result goes both to standard output and to the Android log under the tag
		// "Json-------" before being returned.
		System.out.println(sb.toString());
		Log.d("Json-------", sb.toString());
		return sb.toString();
	}

}
