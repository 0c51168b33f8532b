package com.FenteFen.QSShareDefinition.ShareRemoteController;

import android.util.SparseArray;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;

/**
 * 命令定义：盒子发来的JSON按其CommandID分发到同名的事件处理方法
 */
public class CRCCommandDefinition
{
	public static class CRCCmdIDToEvent
	{
		protected SparseArray<String> cmdIDToEvent;
		
		public CRCCmdIDToEvent(int capacity)
		{
			cmdIDToEvent = new SparseArray<String>(capacity);
		}
		
		public void addCommandID(int commandID, String eventName)
		{
			cmdIDToEvent.put(commandID, eventName);
		}
		
		/**
		 * 按JSON中的CommandID找到事件方法名，以JSON字符串为参数调用target上的该方法。
		 * 未知命令或无法解析的字符串返回false。
		 */
		public boolean invokeEventFucByJSONStr(Object target, String jsonString)
		{
			if( null == target || null == jsonString )
			{
				return false;
			}
			int commandID;
			try
			{
				JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
				commandID = json.get("CommandID").getAsInt();
			}
			catch( JsonParseException | IllegalStateException | NullPointerException | UnsupportedOperationException e )
			{
				return false;
			}
			String eventName = cmdIDToEvent.get(commandID);
			if( null == eventName )
			{
				return false;
			}
			try
			{
				Method method = target.getClass().getMethod(eventName, String.class);
				method.setAccessible(true);
				method.invoke(target, jsonString);
				return true;
			}
			catch( ReflectiveOperationException e )
			{
				e.printStackTrace();
				return false;
			}
		}
	}
}
