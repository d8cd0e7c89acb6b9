/*
 * Reuses the imported framework's foreground service and adds no members.
 */
package com.Galdarix;

import com.worklight.androidgap.WLForegroundService;

public class ForegroundService extends WLForegroundService {

}
