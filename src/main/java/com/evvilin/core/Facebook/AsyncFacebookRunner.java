/*
 * Runs Facebook Graph requests off the calling thread. Each overload starts a new Thread that
 * builds its Request through FacebookRequest and blocks in executeAndWait, so the method returns
 * at once and results arrive only through the given callback. Nothing limits how many of these
 * threads run at the same time.
 */
package com.evvilin.core.Facebook;

import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Session;

public class AsyncFacebookRunner 
{
    /**
     * graphPath and parameters go unchanged to FacebookRequest.newRequest.
     */
    public void request(final Session session, final String graphPath, final Bundle parameters, final FacebookRequest.GraphStatusListCallback callback) 
    {
       new Thread() {
           @Override public void run() 
           {  
               Request request = FacebookRequest.newRequest(session, graphPath, parameters, callback);
               request.executeAndWait();
           }
       }.start();
    }
    
    public void request(final Session session, final FacebookRequest.GraphGroupListCallback callback) 
    {
       new Thread() {
           @Override public void run() 
           {  
               Request request = FacebookRequest.newGroupRequest(session, callback);
               request.executeAndWait();
           }
       }.start();
    }
    
    public void request(final Session session, final FacebookRequest.GraphNotificationListCallback callback) 
    {
        new Thread() {
            @Override public void run() 
            {  
                Request request = FacebookRequest.newNotificationRequest(session, callback);
                request.executeAndWait();
            }
        }.start();
     }
 
}
