/*
 * Builds a thumbnail path by adding "th" before the image's file name and placing it in PathUtil's
 * image directory; for example, /a/b/pic.jpg becomes <image dir>/thpic.jpg.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.util.Log;

import com.easemob.util.PathUtil;

public class ThumbnailUtil {
	public static String getThumbnailPath(String imagePath){
		//获取文件名
		String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length());
		//生成新文件名为"th"+原文件名
		String thumFileName = "th"+fileName;
		String path = PathUtil.getInstance().getImagePath() + "/"+thumFileName;
		Log.e("msg", "thum image path:"+path);
		return path;
		}
}
