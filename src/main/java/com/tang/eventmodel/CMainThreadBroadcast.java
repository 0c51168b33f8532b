/*
 * Routes listener notifications onto the Android main thread and leaves the delivery itself to
 * subclasses, which implement the abstract notifyListeners overloads. Each broadcast method checks
 * the calling thread. On the main looper it calls notifyListeners at once, before returning; from
 * any other thread it posts a Runnable to a Handler bound to the main looper, so delivery happens
 * later in that queue's order. The delayed variants treat a delay of zero or less the same way,
 * and a positive delay is always posted with postDelayed, even from the main thread. Each method
 * returns true whenever the handler is non-null, and the result of post is not examined.
 */
package com.tang.eventmodel;

import android.os.Handler;
import android.os.Looper;

public abstract class CMainThreadBroadcast
{                    
    /**
     * Bound to the main looper explicitly rather than to the current thread's looper, so an
     * instance can be built on any thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
       
    /**
     * Each broadcast method calls the overload that matches its own arguments, and the call always
     * happens on the main thread.
     */
    protected abstract void notifyListeners(String eventName);
    protected abstract void notifyListeners(String eventName,Object param);
    protected abstract <ParamType> void notifyListeners(String eventName,ParamType param,Class<ParamType> paramClass);
    protected abstract <Param1Type,Param2Type> void notifyListeners(String eventName,Param1Type param1,Class<Param1Type> paramClass1,Param2Type param2,Class<Param2Type> paramClass2);
    
    /**
     * Called from a worker thread, this returns true before any listener has run, so the caller
     * cannot rely on listeners having seen the event yet.
     */
    public boolean broadcastEvent(final String eventName)
    {
        // False is returned only when handler has been set to null.
        if( handler != null )
        {
           // Comparing loopers tells whether the current thread is the main thread; on a thread
           // with no looper myLooper gives null, so that thread takes the posting branch.
           if(Looper.myLooper() == Looper.getMainLooper()) 
           {
               notifyListeners(eventName);
           }
           else 
           { 
               handler.post(new Runnable() 
               {
                  @Override
                  public void run()
                  {
                     notifyListeners(eventName);
                  }
               });
           }
           return true;
        }
        
        return false;
    }
       
    /**
     * The Runnable captures the same param reference, so listeners see any changes made to that
     * object after this call but before the posted run.
     */
    public boolean broadcastEvent(final String eventName,final Object param)
    {
        if( handler != null )
        {
           if(Looper.myLooper() == Looper.getMainLooper()) 
           { 
               notifyListeners(eventName, param);
           }
           else 
           { 
               handler.post(new Runnable() 
               {
                  @Override
                  public void run()
                  {
                     notifyListeners(eventName, param);
                  }
               });
           }
           return true;
        }
         
        return false;
    }
       
    /**
     * paramClass travels with the value, so the subclass can match a declared type other than the
     * value's runtime class.
     */
    public <ParamType> boolean broadcastEvent(final String eventName,final ParamType param,final Class<ParamType> paramClass)
    {
        if( handler != null )
        {       
           if(Looper.myLooper() == Looper.getMainLooper()) 
           {
               notifyListeners(eventName, param,paramClass);
           }
           else 
           {
               handler.post(new Runnable() 
               {
                  @Override
                  public void run()
                  {
                     notifyListeners(eventName, param,paramClass);
                  }
               });
           }
           return true;
        }
        
        return false;
    }
       
    /**
     * This form has no delay parameter, so it either runs at once on the main thread or posts with
     * no delay.
     */
    public <Param1Type,Param2Type> boolean broadcastEvent(final String eventName,final Param1Type param1,final Class<Param1Type> paramClass1,final Param2Type param2,final Class<Param2Type> paramClass2)
    {
        if( handler != null )
        {
            if(Looper.myLooper() == Looper.getMainLooper()) 
            { 
               notifyListeners(eventName, param1, paramClass1,param2,paramClass2);
            }
            else 
            { 
                handler.post(new Runnable() 
                {
                   @Override
                   public void run()
                   {
                      notifyListeners(eventName, param1, paramClass1,param2,paramClass2);
                   }
                });
            }
            return true;
        }
        return false;
    }
    
    /**
     * This overload defers even though it shares the name of the immediate forms: a delay of 300
     * from the main thread goes through postDelayed, and listeners run about 300 ms later, after
     * this returns; a delay of 0 or -5 behaves like the form without a delay.
     */
    public <Param1Type,Param2Type> boolean broadcastEvent(final String eventName,
                         final Param1Type param1,final Class<Param1Type> paramClass1,
                         final Param2Type param2,final Class<Param2Type> paramClass2,
                         long delay)
    {
        if( handler != null )
        {
           if( delay <= 0 )
           {
               if(Looper.myLooper() == Looper.getMainLooper()) 
               { 
                   notifyListeners(eventName,param1,paramClass1,param2,paramClass2);
               }
               else
               {
                 handler.post(new Runnable() 
                 {
                    @Override
                    public void run()
                    {
                       notifyListeners(eventName, param1, paramClass1,param2,paramClass2);
                    }
                 });
                }
           }
           else
           {
 	          // A positive delay always goes through the queue, even on the main thread, so its
 	          // order against other posts follows their due times.
 	          handler.postDelayed(new Runnable() 
              {
        	      @Override
        	      public void run()
        	      {
        		     notifyListeners(eventName, param1, paramClass1,param2,paramClass2);
        	      }
              }, delay);
           }
           
           return true;
        }
        
        return false;
    }
       
    /**
     * From the main thread, a delay of 0 runs listeners before this returns; a delay of 1000
     * queues them on the main looper to run about a second later.
     */
    public boolean broadcastEventDelayed(final String eventName,long delay)
    {
        if( handler != null )
        {  		       
        	if( delay <= 0 )
        	{
                if(Looper.myLooper() == Looper.getMainLooper()) 
                { 
                	notifyListeners(eventName);
                }
                else 
                { 
                	handler.post(new Runnable() 
                	{
                        @Override
                        public void run()
                        {
                        	notifyListeners(eventName);
                        }
                    });
                }
        	}
        	else
        	{
        	    handler.postDelayed(new Runnable() 
                {
        		    @Override
        		    public void run()
        		    {
        			   notifyListeners(eventName);
        		    }
                }, delay);
        	}
        	return true;
        }        
        return false;
    }
   
    /**
     * Follows the same delay rule as the other delayed forms, and listeners receive the object
     * reference that the Runnable captured.
     */
    public boolean broadcastEventDelayed(final String eventName,final Object param,long delay)
    {
        if( handler != null )
        {
           if( delay <= 0 )
           {
               if(Looper.myLooper() == Looper.getMainLooper()) 
               { 
                   notifyListeners(eventName,param);
               }
               else 
               { 
                 handler.post(new Runnable() 
                 {
                    @Override
                    public void run()
                    {
                       notifyListeners(eventName,param);
                    }
                 });
               } 
           }
           else
           {
        	 handler.postDelayed(new Runnable() 
             {
        	     @Override
        	     public void run()
        	     {
        		     notifyListeners(eventName,param);
        	     }
             }, delay);
           }          
           return true;
        }        
        return false;
    }
   
    /**
     * Differs from the typed broadcastEvent only in the branch for a positive delay.
     */
    public <ParamType> boolean broadcastEventDelayed(final String eventName,final ParamType param,final Class<ParamType> paramClass,long delay)
    {
        if( handler != null )
        {           
           if( delay <= 0 )
           {
               if(Looper.myLooper() == Looper.getMainLooper()) 
               { 
                  notifyListeners(eventName,param,paramClass);
               }
               else 
               { 
                   handler.post(new Runnable() 
                   {
                      @Override
                      public void run()
                      {
                         notifyListeners(eventName,param,paramClass);
                      }
                   });  
               }
           }
           else
           {
             handler.postDelayed(new Runnable() 
             {
                 @Override
                 public void run()
                 {
                    notifyListeners(eventName,param,paramClass);
                 }
             }, delay);
           }
           return true;
        }        
        return false;
    }
   
}
