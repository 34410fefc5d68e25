/*
 * Management service that starts the table poller when built and releases the shared poller and
 * status keeper singletons on shutdown. The constructor passes its settings to the superclass
 * first, so if that throws, polling never starts. Shutdown is wrapped in verbose entry and exit
 * tracing when tracing is enabled.
 */
package com.dalvatec.procmgr.ejb;

import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.log.Tracer;
import mellano.epi.management.ManagementException;
import mellano.epi.management.ServiceableCls;

import com.dalvatec.procmgr.engine.StatusKeeper;
import com.dalvatec.procmgr.engine.TablePoller;

import java.util.HashMap;

public class CpmEngine
      extends ServiceableCls
       implements CpmEngineMBean
{
   /**
    * Only used for shutdown tracing; trace calls happen only when the global tracing flag and this
    * log's verbose level are both on.
    */
   private static Log tracerLog = LogManagerFactory.get().find("com.dalvatec.procmgr.ejb.CpmEngine");
   public CpmEngine(HashMap settings) throws ManagementException
   {
      super(settings);
      TablePoller.singleton().startPolling();
   }

   protected void shutdown()
   {
      {
         Object returnValue = null;
         if ((Tracer.allowTracingCN) && (tracerLog.canLogVerbose()))
         {
            Tracer.logBefore(tracerLog, "com.dalvatec.procmgr.ejb.CpmEngine", "shutdown", this, new Object[] { });
         }
         // Each singleton is null-checked before release, so shutdown still finishes when either
         // one is absent.
         TablePoller poller = TablePoller.singleton();
         if (poller != null)
         {
             poller.release();
         }
         if (StatusKeeper.getInstance() != null)
         {
            StatusKeeper.getInstance().release();
         }
         if ((Tracer.allowTracingCN) && (tracerLog.canLogVerbose()))
         {
            if (true)
            {
               // Exit is logged as a void call with returnValue still null.
               Tracer.logAfterVoid(tracerLog, "com.dalvatec.procmgr.ejb.CpmEngine", "shutdown", returnValue);
               return ;
            }
            Tracer.logAfter(tracerLog, "com.dalvatec.procmgr.ejb.CpmEngine", "shutdown", returnValue, returnValue);
         }
         return ;
      }
   }


}
