/*
 * Keeps a set of listeners and calls a method on each of them by name through reflection. The map
 * is keyed and valued by the listener itself, so it acts as a concurrent set: null is ignored and
 * equal listeners collapse into one entry. Each traverseListeners overload walks the map, looks up
 * the named method on the listener's runtime class with getDeclaredMethod, forces access to it and
 * invokes it. Any failure is logged for that listener and the loop moves on to the next one.
 * ConcurrentHashMap iteration is weakly consistent, so listeners may register or unregister during
 * a traversal without a ConcurrentModificationException.
 */
package com.tang.eventmodel;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The type parameter only limits what may be registered; method lookup always goes by each
 * listener's runtime class.
 */
public abstract class CListenerWrapper<IListerner>
{
    private static final String TAG = "CListenerWrapper";
    
    /**
     * Protected so subclasses can reach the map directly; every entry put by registerListener has
     * the same object as key and value.
     */
    protected ConcurrentHashMap<IListerner , IListerner> listeners = new ConcurrentHashMap<IListerner , IListerner>();

    /**
     * True once at least one listener is held; callers use it to skip work when nobody is
     * listening.
     */
    public boolean hasListener()
    {
        return listeners.size() != 0;
    }
    
    /**
     * Registering an equal listener again overwrites its own entry, so it is still notified only
     * once per event.
     */
    public void registerListener(IListerner listener)
    {
        if( listener != null )
        {
            listeners.put(listener, listener);            
        }
    }
    
    // Invokes the listener method with the given name on every registered listener via reflection
    public void traverseListeners(String methodName)
    {
        // getDeclaredMethod sees only methods declared on the listener's own class, not inherited
        // ones, so a handler defined in a superclass is logged as NoSuchMethodException and
        // skipped; setAccessible lets private handlers, and handlers in non-public classes such as
        // anonymous ones, be invoked.
        Method method = null;   
        for(final Map.Entry<IListerner, IListerner> entry : listeners.entrySet())
        {
            IListerner listener = entry.getValue();
            if( listener != null )
            {                  
                try 
                {
                    method = listener.getClass().getDeclaredMethod(methodName);
                    if(method != null)
                    {
                        method.setAccessible(true);
                        method.invoke(listener);
                    }
                } 
                catch (NoSuchMethodException e)
                {
                    Log.e(TAG,"traverseListeners(NoParam) exception : MethodName = " + methodName + " NoSuchMethodException = " + e.getMessage());
                }
                catch (IllegalAccessException e)
                {
                    Log.e(TAG,"traverseListeners(NoParam) exception : MethodName = " + methodName + " IllegalAccessException = " + e.getMessage());
                }
                catch (InvocationTargetException e)
                {
                    // An exception thrown by the listener arrives wrapped here and only its
                    // message is logged, so it never reaches the caller and later listeners still
                    // run.
                    Log.e(TAG,"traverseListeners(NoParam) exception : MethodName = " + methodName + " targetException = " + e.getTargetException().getMessage());
                }       
                catch (Exception e)
                {
                    Log.e(TAG,"traverseListeners(NoParam) exception : MethodName = " + methodName + " Exception = " + e.getMessage());
                }
            }
        }
    }
    
    /**
     * The method is resolved from param.getClass(), so the declared parameter type must equal the
     * runtime class exactly: for an Integer 5 it looks for name(Integer) and misses name(int),
     * name(Number) and name(Object). A null param cannot be resolved, so it is logged once per
     * listener and not passed on.
     */
    public void traverseListeners(String methodName,Object param)
    {
        Method method = null;     
        for(final Map.Entry<IListerner, IListerner> entry : listeners.entrySet())
        {
            IListerner listener = entry.getValue();
            if( listener != null )
            {                                      
                try 
                {
                    if( param != null )
                    {
                        method = listener.getClass().getDeclaredMethod(methodName,param.getClass());
                        
                        if(method != null)
                        {
                            method.setAccessible(true);
                            method.invoke(listener,param);
                        }
                    }
                    else
                    {
                        Log.e(TAG,"traverseListeners(Object) Error : MethodName = " + methodName + " Param is null");
                    }
                } 
                catch (NoSuchMethodException e)
                {
                    Log.e(TAG,"traverseListeners(Object) exception : MethodName = " + methodName + " NoSuchMethodException = " + e.getMessage());
                }
                catch (IllegalAccessException e)
                {
                    Log.e(TAG,"traverseListeners(Object) exception : MethodName = " + methodName + " IllegalAccessException = " + e.getMessage());
                }
                catch (InvocationTargetException e)
                {
                    Log.e(TAG,"traverseListeners(Object) exception : MethodName = " + methodName + " targetException = " + e.getTargetException().getMessage());
                }       
                catch (Exception e)
                {
                    Log.e(TAG,"traverseListeners(Object) exception : MethodName = " + methodName + " ParamClass = " + param.getClass().getName() + " Exception = " + e.getMessage());
                }
            }
        }
    }

    /**
     * The caller names the parameter type, so a supertype, an interface or a primitive can be
     * matched: passing 5 with int.class finds name(int), and invoke unboxes the Integer. A null
     * param is passed as null; for a primitive parameter that makes invoke throw, and the last
     * catch logs it.
     */
    public <ParamType> void traverseListeners(String methodName,ParamType param,Class<ParamType> paramClass)
    {
        Method method = null;     
        for(final Map.Entry<IListerner, IListerner> entry : listeners.entrySet())
        {
            IListerner listener = entry.getValue();
            if( listener != null )
            {                                      
                try 
                {                 
                    method = listener.getClass().getDeclaredMethod(methodName,paramClass);
                    
                    if(method != null)
                    {
                        method.setAccessible(true);
                        method.invoke(listener,param);
                    }
                } 
                catch (NoSuchMethodException e)
                {
                    Log.e(TAG,"traverseListeners(ParamType) exception : MethodName = " + methodName + " NoSuchMethodException = " + e.getMessage());
                }
                catch (IllegalAccessException e)
                {
                    Log.e(TAG,"traverseListeners(ParamType) exception : MethodName = " + methodName + " IllegalAccessException = " + e.getMessage());
                }
                catch (InvocationTargetException e)
                {
                    Log.e(TAG,"traverseListeners(ParamType) exception : MethodName = " + methodName + " targetException = " + e.getTargetException().getMessage());
                }       
                catch (Exception e)
                {
                    Log.e(TAG,"traverseListeners(ParamType) exception : MethodName = " + methodName + " ParamClass = " + paramClass.getName() + " class = " + listener + " Exception = " + e.getMessage());
                }
            }
        }
    }
    
    /**
     * Both classes must match the declared parameter list in order; for example, name(String, int)
     * needs String.class and then int.class.
     */
    public <Param1Type,Param2Type> void traverseListeners(String methodName,Param1Type param1,Class<Param1Type> paramClass1,Param2Type param2,Class<Param2Type> paramClass2)
    {
        Method method = null;     
        for(final Map.Entry<IListerner, IListerner> entry : listeners.entrySet())
        {
            IListerner listener = entry.getValue();
            if( listener != null )
            {                                      
                try 
                {                 
                    method = listener.getClass().getDeclaredMethod(methodName,paramClass1,paramClass2);
                    
                    if(method != null)
                    {
                        method.setAccessible(true);
                        method.invoke(listener,param1,param2);
                    }
                } 
                catch (NoSuchMethodException e)
                {
                    Log.e(TAG,"traverseListeners(Param1Type, Param2Type) exception : MethodName = " + methodName + " NoSuchMethodException = " + e.getMessage());
                }
                catch (IllegalAccessException e)
                {
                    Log.e(TAG,"traverseListeners(Param1Type, Param2Type) exception : MethodName = " + methodName + " IllegalAccessException = " + e.getMessage());
                }
                catch (InvocationTargetException e)
                {
                    Log.e(TAG,"traverseListeners(Param1Type, Param2Type) exception : MethodName = " + methodName + " targetException = " + e.getTargetException().getMessage());
                }       
                catch (Exception e)
                {
                    Log.e(TAG,"traverseListeners(Param1Type, Param2Type) exception : MethodName = " + methodName + " Exception = " + e.getMessage());
                }
            }
        }
    }
        
    /**
     * Empties the registry; a traversal already in progress may still reach listeners it had not
     * yet passed.
     */
    public void unRegisterAllListener()
    {
        listeners.clear();
    }
    
    /**
     * Null and unknown listeners are ignored; removal goes by equals, so an equal but distinct
     * object also removes the entry.
     */
    public void unRegisterListener(IListerner listener)
    {
        if( listener != null && listeners.containsKey(listener) )
        {
            listeners.remove(listener);
        }
    }
}
