/*
 * Supplies fixed app metadata to the Titanium runtime through ITiAppInfo. Each getter returns a
 * constant, and the constructor ignores the application it is given.
 */
package com.rentarel.felipeneto;

import org.appcelerator.titanium.ITiAppInfo;
import org.appcelerator.titanium.TiApplication;

public final class FelipeNetoOficialAppInfo implements ITiAppInfo
{

	private static final String LCAT = "AppInfo";

	public FelipeNetoOficialAppInfo(TiApplication app) {
	}

    @Override
    public String getDeployType() {
        return "production";
    }

    @Override
    public String getId() {
        return "com.rentarel.felipeneto";
    }

    @Override
    public String getName() {
        return "Jamie Stone App";
    }

    @Override
    public String getVersion() {
        return "2.3.3";
    }

    @Override
    public String getPublisher() {
        return "not specified";
    }

    @Override
    public String getUrl() {
        
        String url = "unspecified";
        // The string has no colon, so indexOf gives -1 and substring(0) returns the whole
        // "unspecified". For a value such as "http:x" it would return only the text after the
        // first colon.
        int start = url.indexOf(':');
        return url.substring(start + 1);
    
    }

    @Override
    public String getCopyright() {
        return "not specified";
    }

    @Override
    public String getDescription() {
        return "not specified";
    }

    @Override
    public String getIcon() {
        return "appicon.png";
    }

    @Override
    public boolean isAnalyticsEnabled() {
        // Boolean.valueOf parses the text, so "false" yields false.
        return Boolean.valueOf("false");
    }

    @Override
    public String getGUID() {
        return "00000000-0000-0000-0000-000000000000";
    }

    @Override
    public boolean isFullscreen() {
        return false;
    }

    @Override
    public String getBuildType() {
        return "";
    }
}
