/*
 * Builds the navigation URIs that URIRouter decodes, all as content URIs on the caller's package
 * authority. The path patterns and parameter names below are package-private so URIRouter
 * registers exactly these shapes in its UriMatcher and reads the same query keys back.
 */
package com.obvavia.renegaderaces.dispatch;

import android.net.Uri;

import com.obvavia.renegaderaces.enums.DataType;
import com.obvavia.renegaderaces.sociallogin.SocialLoginApiType;
import com.obvavia.renegaderaces.util.StringUtils;

/**
 * Builds the navigation URIs that URIRouter opens. They use the app's content authority (the
 * package name) with first segments the provider does not use:
 * <ul>
 * <li>content://&lt;pkg&gt;/detail/&lt;DataType&gt;/index/&lt;index&gt;/id/&lt;id&gt;[?pagingset=3,5,8]</li>
 * <li>content://&lt;pkg&gt;/openurl?url=&lt;url, encoded&gt;</li>
 * <li>content://&lt;pkg&gt;/sociallogin/&lt;SocialLoginApiType name&gt;</li>
 * </ul>
 */
public class URIBuilder {

	/**
	 * UriMatcher patterns: "#" matches one numeric segment and "*" matches any one segment.
	 * URIRouter reads the values at path segments 1, 3 and 5.
	 */
	static final String DETAIL_PATH = "detail/#/index/#/id/#";
	static final String OPEN_URL_PATH = "openurl";
	static final String SOCIAL_LOGIN_PATH = "sociallogin/*";
	/**
	 * Query key for the comma-joined paging ids. URIRouter's launchDetail parses it back into an
	 * int array.
	 */
	static final String PARAM_PAGING_SET = "pagingset";
	static final String PARAM_URL = "url";

	/** The detail of one record; the paging set holds the ids the detail pages through, in order. */
	public static String buildDataDetailUri(String pkg, int id, DataType dataType, int dataTypeIndex, int[] pagingSet) {
		// Path segments become [detail, <DataType code>, index, <index>, id, <id>]. For example,
		// Event with index 0 and id 42 gives detail/1/index/0/id/42.
		Uri.Builder builder = new Uri.Builder().scheme("content").authority(pkg)
				.appendPath("detail").appendPath(String.valueOf(dataType.toInt()))
				.appendPath("index").appendPath(String.valueOf(dataTypeIndex))
				.appendPath("id").appendPath(String.valueOf(id));
		if (pagingSet != null) {
			StringBuilder sb = new StringBuilder();
			// Joins the ids with commas and no spaces. For example, {3,5,8} becomes "3,5,8".
			for (int i = 0; i < pagingSet.length; i++) {
				if (i > 0)
					sb.append(',');
				sb.append(pagingSet[i]);
			}
			// An empty array appends "pagingset=" with an empty value. launchDetail treats that as
			// no paging set.
			builder.appendQueryParameter(PARAM_PAGING_SET, sb.toString());
		}
		return builder.build().toString();
	}

	/** Opens a web address; an empty address gives "" (nothing to open). */
	public static String buildOpenUrlUri(String pkg, String url) {
		if (StringUtils.isNullOrEmpty(url))
			return "";
		// appendQueryParameter percent-encodes the address, and getQueryParameter in URIRouter
		// decodes it.
		return new Uri.Builder().scheme("content").authority(pkg).appendPath(OPEN_URL_PATH)
				.appendQueryParameter(PARAM_URL, url).build().toString();
	}

	/** The sign-in screen of a social login service. */
	public static String buildSocialLoginUri(String pkg, SocialLoginApiType apiType) {
		// The enum constant's name is the second segment. URIRouter hands it on as the
		// social-login type extra.
		return new Uri.Builder().scheme("content").authority(pkg).appendPath("sociallogin")
				.appendPath(apiType.name()).build().toString();
	}
}
