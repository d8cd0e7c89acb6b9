/*
 * Extends the framework's push GCMIntentService of the same name, adding nothing.
 */
package com.Galdarix;

public class GCMIntentService extends com.worklight.androidgap.push.GCMIntentService {

}
