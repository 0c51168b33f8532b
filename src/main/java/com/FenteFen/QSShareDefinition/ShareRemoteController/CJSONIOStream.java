package com.FenteFen.QSShareDefinition.ShareRemoteController;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * 命令与JSON字符串之间的转换，出错时返回null
 */
public class CJSONIOStream
{
	private static final Gson gson = new Gson();
	
	public static <ObjectType> String makeJSONStringGT(ObjectType object)
	{
		if( null == object )
		{
			return null;
		}
		return gson.toJson(object);
	}
	
	public static Object analyzeJSONStringGT(String jsonString, Type type)
	{
		if( null == jsonString || null == type )
		{
			return null;
		}
		try
		{
			return gson.fromJson(jsonString, type);
		}
		catch( JsonParseException e )
		{
			return null;
		}
	}
}
