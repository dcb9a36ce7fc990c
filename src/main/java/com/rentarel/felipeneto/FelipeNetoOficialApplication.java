/*
 * Starts the Titanium application in one fixed sequence inside onCreate. It installs the app info
 * and an asset crypt, then builds a V8 runtime that knows each native module's bootstrap class and
 * initializes the Kroll runtime with it. Only after that does it run the modules' app-creation
 * hooks and register each module's metadata with KrollModule. The app info object and the runtime
 * are the state the later calls depend on. verifyCustomModules is overridden with an empty body.
 */
package com.rentarel.felipeneto;

import facebook.FacebookBootstrap;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiRootActivity;

public final class FelipeNetoOficialApplication extends TiApplication
{

    private static final String TAG = "FelipeNetoOficialApplication";

	@Override
	public void onCreate() {
		// The base TiApplication setup runs before anything below uses this application.
		super.onCreate();
		
		// appInfo must be assigned before postAppInfo so that call works with this app's metadata
		// rather than an unset field.
		appInfo = new FelipeNetoOficialAppInfo(this);	
        postAppInfo();

        
	    // The asset crypt is installed before the runtime is created, so asset reads made later
	    // can go through AssetCryptImpl.
	    KrollAssetHelper.setAssetCrypt(new AssetCryptImpl());

    
        // Each addExternalModule call maps a module id to the bootstrap class that binds its
        // native code. All of them must be added before KrollRuntime.init receives this runtime.
        V8Runtime v8 = new V8Runtime();
        v8.addExternalModule("av.imageview", av.imageview.ImageviewAndroidBootstrap.class);	
v8.addExternalModule("facebook", FacebookBootstrap.class);	
v8.addExternalModule("ti.goosh", ti.goosh.TiGooshBootstrap.class);	
v8.addExternalModule("com.rentarel.chatview", com.rentarel.chatview.ChatModuleAndroidBootstrap.class);	
v8.addExternalModule("org.iotashan.TiTouchImageView", org.iotashan.TiTouchImageView.TiTouchImageViewBootstrap.class);	
v8.addExternalModule("com.rkam.swiperefreshlayout", com.rkam.swiperefreshlayout.SwiperefreshlayoutBootstrap.class);	
v8.addExternalModule("ti.compression", ti.compression.CompressionBootstrap.class);	
v8.addExternalModule("fh.imagefactory", fh.imagefactory.ImagefactoryBootstrap.class);	
v8.addExternalModule("com.alcoapps.actionbarextras", com.alcoapps.actionbarextras.ActionbarextrasBootstrap.class);	
v8.addExternalModule("ti.inappbilling", ti.inappbilling.InappbillingBootstrap.class);	
v8.addExternalModule("com.rentarel.segment", com.rentarel.segment.SegmentBootstrap.class);	
v8.addExternalModule("com.kosso.audioplayerandroid", com.kosso.audioplayerandroid.AudioplayerAndroidBootstrap.class);	
v8.addExternalModule("com.rentarel.videoplayer", com.rentarel.videoplayer.VideoplayerBootstrap.class);	
v8.addExternalModule("com.sellerel.androidkeychain", com.sellerel.androidkeychain.AndroidkeychainBootstrap.class);	
v8.addExternalModule("bencoding.android.tools", bencoding.android.tools.AndroidtoolsBootstrap.class);	
v8.addExternalModule("bencoding.securely", bencoding.securely.SecurelyBootstrap.class);	
// init binds the configured V8 runtime to this application. postOnCreate and the module hooks
// below run only after it.
KrollRuntime.init(this, v8);

        postOnCreate();

		av.imageview.ImageviewAndroidModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("av.imageview","av.imageview","ec658f35-69c8-45fa-8f7c-6354b4f761b4","2.1.0","andreavitale-imageview","Dana Holt","MIT","Copyright (c) 2016 by Dana Holt"));	
facebook.TiFacebookModule.onAppCreate(this);
		// The Facebook entry uses the display name Facebook with the id facebook, the same id
		// given to addExternalModule above.
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("Facebook","facebook","e4f7ac61-1ee7-44c5-bc27-fa6876e2dce9","6.2.0","facebook","Sam Porter and Lee Brandt (Appcelerator)","Apache License Version 2.0","Copyright (c) 2014 by Sam Porter, Copyright (c) 2009-2017 by Appcelerator"));	
// ti.goosh, ti.compression and ti.inappbilling only have their metadata registered here. No
// onAppCreate hook is called for them, though their bootstraps were added to the runtime above.
KrollModule.addCustomModuleInfo(new KrollModuleInfo("ti.goosh","ti.goosh","5ad17cbc-1fed-4f20-8f27-6d1baa49ea9f","2.0.6","ti.goosh","Chris Lane","MIT","Copyright (c) 2016 by Caffeina"));	
com.rentarel.chatview.ChatModuleAndroidModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("chat-module-android","com.rentarel.chatview","4cdde01d-019f-45c2-b897-71bf8b7766c6","3.1.0","chat-module-android","Example Studio, LLC","Specify your license","© 2017 Example Studio, LLC"));	
org.iotashan.TiTouchImageView.TiTouchImageViewModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("TiTouchImageView","org.iotashan.TiTouchImageView","773f5121-35cb-47cc-9081-6d0f84bf1606","1.1.2","TiTouchImageView","Robin Ellis","MIT","Copyright (c) 2014 by Robin Ellis"));	
com.rkam.swiperefreshlayout.SwiperefreshlayoutModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("swiperefreshlayout","com.rkam.swiperefreshlayout","fc0f2168-ac27-4239-bcb0-c51d7683eb05","0.8","My module","Terry Walsh","Specify your license","Copyright (c) 2014 by Your Company"));	
KrollModule.addCustomModuleInfo(new KrollModuleInfo("compression","ti.compression","c129f5f7-ace8-4cca-be47-b226f8b29f78","3.0.0","Lets you zip and unzip files.","Jordan Blake","Apache License, Version 2.0","Copyright (c) 2010-2016 by Appcelerator, Inc."));	
fh.imagefactory.ImagefactoryModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("fhimagefactory","fh.imagefactory","eea6f1c5-368d-4684-978a-22209612e983","2.0","My module","Casey Frost","Specify your license","Freshheads"));	
com.alcoapps.actionbarextras.ActionbarextrasModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("actionbarextras","com.alcoapps.actionbarextras","84008311-4ed7-45ba-b2ea-a4cb5b5bb692","1.7.1","Allows to set extra properties on the ActionBar","Morgan Reyes","MIT License - http://license.example","2013"));	
KrollModule.addCustomModuleInfo(new KrollModuleInfo("inappbilling","ti.inappbilling","3bdb4cb3-765b-41cc-8268-d8deb35ece07","4.1.0","In-App Billing Module","Drew Hayes (Logical Labs) and Kim Ford","Apache License, Version 2.0","Copyright (c) 2010-2016 by Appcelerator,  Inc."));	
com.rentarel.segment.SegmentModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("segment","com.rentarel.segment","71088d92-fa6e-44dd-acf9-702237164326","1.0.2","segment","Pat Morgan for Example Studio, LLC","Specify your license","© 2017 Example Studio, LLC"));	
com.kosso.audioplayerandroid.AudioplayerAndroidModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("audioplayer-android","com.kosso.audioplayerandroid","2d196534-6e99-484b-b642-7bd04ec7d130","1.0","audioplayer-android","Quinn Marsh","MIT","2017"));	
com.rentarel.videoplayer.VideoplayerModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("videoplayer","com.rentarel.videoplayer","f9f736cd-5055-4805-938e-5ac930bf5ebf","1.1.0","videoplayer","Pat Morgan for Example Studio, LLC","Specify your license","© 2017 Example Studio, LLC"));	
com.sellerel.androidkeychain.AndroidkeychainModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("androidkeychain","com.sellerel.androidkeychain","c6bd5486-e594-436d-ba4c-475b88867d65","1.0","This module is meant to read values from sharedPrefernce of android.","Riley Shaw","selleRel","selleRel"));	
bencoding.android.tools.AndroidtoolsModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("androidtools","bencoding.android.tools","c8a9f567-5923-4534-a567-cefcc17a0a7d","0.50","A collection of utilities designed to make working with Titanium on Android alittle easier.","Taylor Grant","Apache 2 see attached licensing file","Copyright (c) 2013 by Taylor Grant"));	
bencoding.securely.SecurelyModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("Securely","bencoding.securely","e351d9c1-4169-49e3-bf51-0fb0daa9e77e","3.1.0","Security Plugin for Titanium Development","Taylor Grant","See included license agreement","Copyright (c) 2014 by Taylor Grant"));	

	}

	/**
	 * The body is empty, so no custom modules are checked against the given root activity.
	 */
	@Override
	public void verifyCustomModules(TiRootActivity _ti)
	{
	}
}
