/*
 * The Titanium root activity for this app; it adds nothing to TiRootActivity.
 */
package com.rentarel.felipeneto;

import org.appcelerator.titanium.TiRootActivity;

public final class FelipeNetoOficialActivity extends TiRootActivity
{
}
