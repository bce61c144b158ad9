/*
 * Wraps an activity's Binder connection to a controller service so callers can ping it and request
 * bundle downloads. The flow is to construct the client, call bind(), and call unbind() when done.
 * The service proxy is only stored once the system calls back onServiceConnected. A call made
 * before that hits a null m_svc, so its exception is logged and it returns null.
 */
package com.mirino.svc;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;

import com.mirino.setup.G;

public class HomeSvcClient
{
    Activity			m_activity;
    /**
     * The same connection object must reach both bindService and unbindService, so it is built
     * once in the constructor.
     */
    ServiceConnection	m_con;
    private ISvcController	m_svc;
    boolean 			m_remote;

    String TAG = G.TAG + getClass().getSimpleName();

    public HomeSvcClient(Activity activity, boolean remote)
    {
        m_activity 	= activity;
        m_remote	= remote;

        m_con = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.v(TAG, "Service Disconnected");
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.v(TAG, "Service Connected.");
                Log.v(TAG, service.getClass().toString() + "\t hash code: " + service.hashCode());

                // For a binder in the same process, asInterface returns the local stub itself; for
                // any other binder it wraps it in a proxy.
                m_svc = ISvcController.Stub.asInterface(service);
            }
        };
    }

    /**
     * Returns null on any failure, including a dead remote or a missing connection.
     */
    public String ping() {
        String response = null;
        try
        {
            response = m_svc.ping();
        }
        catch (Exception e)
        {
            Log.d(TAG, e.toString());
        }
        return response;
    }

    public String downloadUpdates(String[] bundles)
    {
        String status = null;
        try
        {
            status = m_svc.downloadUpdates(bundles);
        }
        catch (Exception e)
        {
            Log.d(TAG, e.toString());
        }
        return status;
    }

    public HomeSvcClient bind()
    {
        Context ctx = m_activity.getApplicationContext();
        Intent it = null;
        if(m_remote)
        {
            it = new Intent("com.mirino.home.svc");
            // Apps targeting Android 5 or later bind only an explicit intent: name the package that serves the action.
            ResolveInfo ri = ctx.getPackageManager().resolveService(it, 0);
            if(ri != null)
                it.setPackage(ri.serviceInfo.packageName);
        }

        if(!ctx.bindService(it, m_con, Context.BIND_AUTO_CREATE))
        {
            Log.d(TAG, "Failed to bind to service");
        }
        // Returning this lets bind() chain onto the constructor.
        return this;
    }

    public void unbind()
    {
        // unbindService throws IllegalArgumentException for a connection that is not bound; that
        // exception is logged here instead of propagating.
        try {
            m_activity.getApplicationContext().unbindService(m_con);
        } catch (Exception e)
        {
            Log.d(TAG, e.toString());
        }
    }

}
