/*
 * Defines the provider's authority, MIME types and content URI, and the column names of the
 * LocalPositionInformation table that AbroadFragment queries and reads.
 */
package com.dalrira.position.crossing.camouflage;

import android.net.Uri;
import android.provider.BaseColumns;

public class CamouflageProvider {

	/**
	 * The authority of this provider
	 */	
	public static final String AUTHORITY = "com.dalrira.position.crossing.camouflage.common";  

	/**
	 * The MIME type of {@link PositionInformationColumns#CONTENT_URI} providing a directory.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jacp.demo";

	/**
	 * The MIME type of {@link PositionInformationColumns#CONTENT_URI} for a single item.
	 */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.jacp.demo";

	public static final class PositionInformationColumns implements BaseColumns {
		public static final String TABLE_NAME = "LocalPositionInformation";

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/LocalPositionInformations");
	
		public static final String ID = "ID";

		public static final String NAME = "name";

		public static final String STATE = "state";

		/**
		 * 区域（城市）
		 */
		public static final String AREA = "area";

		public static final String ADDR = "addr";

		public static final String GPS = "GPS";

		public static final String WIFI = "WIFI";

		public static final String GSM = "GSM";

		public static final String CDMA = "CDMA";
		
		public static final String IMAGEURLS = "imageUrls";
		
		public static final String CONTENT = "content";
		
		public static final String TITLE = "title";
		
		/**
		 * Read by AbroadFragment.getUris, which keeps a row for the banner only when this column
		 * equals "true".
		 */
		public static final String TOUSER = "toUser";
		
		/**
		 * Sorts on the ID column, not the BaseColumns _id, with the highest first.
		 */
		public static final String DEFAULT_SORT_ORDER = "ID desc";
	}
}
