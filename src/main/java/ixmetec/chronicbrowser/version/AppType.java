/*
 * Each constant is one build variant of the app, holding its build-type key, package suffix,
 * translation resource prefix, a store link tag built from the suffix, and the full-version
 * variant it derives from. A static block indexes all constants by build type into a read-only
 * map, which both fromBuildId and getByBuildId read. Build types are unique across the constants,
 * so no entry overwrites another, while package suffixes repeat between some variants.
 */
package ixmetec.chronicbrowser.version;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Build variants of the app.
 *
 * Format: build type, packagesSuffix, <defined resource string for package name>,
 * parent
 */

public enum AppType {
	/**
	 * Root variants have a null parent; every test and demo variant points to its root.
	 */
	TIMELINE("timeline", "chronicbrowser_wg_en", "appname_wg_", null),
	TIMELINE_TEST("timeline_test", "chronicbrowser_wgd_test", "appname_wg_test_", TIMELINE),
	TIMELINE_DEMO("demo", "chronicbrowser", "appname_wgd_", TIMELINE),
	TIMELINE_DEMO_TEST("demo_test", "chronicbrowser_wgd_test", "appname_wgd_", TIMELINE),
	MAP("map", "chronicbrowser_maps_en", "appname_wg_maps_", null),
	MAP_TEST("map_test", "chronicbrowser_maps_en", "appname_wg_maps_test_", MAP),
	MAP_DEMO("demo_map", "chronicbrowser_wgd_maps", "appname_wg_maps_demo_", MAP),
	MAP_DEMO_TEST("demo_map_test", "chronicbrowser_wgd_maps_test", "appname_wg_maps_demo_", MAP),
	WW2("worldwarII", "chronicbrowser_ww2_en", "appname_ww2_", null),
	WW2_TEST("worldwarII_test", "chronicbrowser_ww2_en_test", "appname_ww2_test_", WW2);

	private String buildType;

	private String packagesSuffix;

	private String translationResource;

	private String url;

	private AppType fullVersionAppType;

	private static Map<String, AppType> lookup = new HashMap<>();

	static {
		for (AppType d : AppType.values()) {
			lookup.put(d.getBuildType(), d);
		}
		// After wrapping, any put on the map throws UnsupportedOperationException.
		lookup = Collections.unmodifiableMap(lookup);
	}

	AppType(String buildType, String packageSuffix, String translationResource, AppType fullVersionAppType) {
		this.buildType = buildType;
		this.packagesSuffix = packageSuffix;
		this.translationResource = translationResource;
		// The stored value is only an opening HTML anchor whose href uses the market details
		// scheme with package id "ixmetec." plus the suffix.
		this.url = "<a href=\"market://details?id=ixmetec." + packageSuffix + "\">";
		this.fullVersionAppType = fullVersionAppType;
	}

	public static AppType fromBuildId(String id) {
		// Returns null for an unknown or null id.
		return lookup.get(id);
	}

	public String getBuildType() {
		return buildType;
	}

	public AppType getByBuildId(String id) {
		return lookup.get(id);
	}

	public AppType getFullVersionAppType() {
		return fullVersionAppType;
	}

	public String getPackagesSuffix()
	{
		return packagesSuffix;
	}

	public String getTranslationResource() {
		return translationResource;
	}

	public String getUrl() {
		return url;
	}
}
