/*
 * Static helpers for app file handling: checking and locating external storage, deleting a file or
 * directory tree, rewriting a JPEG's EXIF data with a comment, the current time and optional GPS,
 * writing a byte array to a named file, decoding a downsampled bitmap, and creating and sizing an
 * image disk cache directory. The methods share no state beyond constants. Most failures are
 * printed and turned into a null result or an early return; editExif lets EXIF write errors
 * propagate.
 */
package com.galsanex.treefinancetools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

import it.sephiroth.android.library.exif2.ExifInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

public class FileUtils {
	private static final String PICASSO_CACHE = "picasso-cache";
	public static final String CROP_CACHE_FILE_NAME = "crop_cache_file.jpg";
	/** Minimum disk cache size in bytes. */
	private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024; // 5MB
	/** Max disk cache size in bytes. */
	private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;

	/**
	 * 获取外部路径
	 */
	public static String getExternalDir() {
		// Stays null when external storage is not mounted, so callers must check before building
		// paths from it.
		String dir = null;
		if (hasExtStorState()) {
			dir = Environment.getExternalStorageDirectory().getPath();
		}
		return dir;
	}

	/**
	 * 外部存储是否已挂载
	 */
	public static boolean hasExtStorState() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * 删除文件
	 */
	public static void deleteFile(File dir) {
		// Directories are emptied depth-first because File.delete fails on a non-empty directory;
		// a path that does not exist skips to the final delete.
		if (dir.exists()) {
			if (dir.isFile()) {
				dir.delete();
			} else if (dir.isDirectory()) {
				File files[] = dir.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
		}
		dir.delete();
	}

	/**
	 * 管理文件exif信息
	 * 
	 * @param path
	 *            文件路径
	 * @param lat
	 *            纬度
	 * @param lon
	 *            经度
	 * @param comment
	 *            评论
	 * @throws IOException
	 */
	public static void editExif(String path, double lat, double lon,
			String comment) throws IOException {
		if (StringUtils.isTrimBlank(path)) {
			return;
		}
		File f = new File(path);
		if (!f.exists()) {
			return;
		}
		ExifInterface oldexif = null;
		// read photo old exif.
		oldexif = new ExifInterface();
		long t = System.currentTimeMillis();
		try {
			// 63: read all IFDs and the thumbnail
			oldexif.readExif(path, 63);
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure nulls oldexif, so the file is left untouched instead of being
			// rewritten without its old tags.
			oldexif = null;
		}
		t = System.currentTimeMillis() - t;
		LogUtil.d("parser time: " + t + "ms");

		if (null != oldexif) {
			// The new EXIF starts from all old tags and the thumbnail, then the user comment and
			// date-time are replaced with the given text and the current time in the default zone.
			ExifInterface exif = new ExifInterface();

			exif.setTags(oldexif.getAllTags());
			exif.setCompressedThumbnail(oldexif.getThumbnail());
			exif.setTag(exif.buildTag(ExifInterface.TAG_USER_COMMENT, comment));
			exif.addDateTimeStampTag(ExifInterface.TAG_DATE_TIME,
					new Date().getTime(), TimeZone.getDefault());
			// GPS is added only when both coordinates are nonzero, so lat 0, lon 120 gets no new
			// GPS tags and any copied ones stay.
			if (lat != 0 && lon != 0) {
				exif.addGpsTags(lat, lon);
			}
			long t1 = SystemClock.uptimeMillis();
			exif.writeExif(f.getAbsolutePath());
			LogUtil.d("save Image exif time: "
					+ (SystemClock.uptimeMillis() - t1) + "ms");

		}
	}

	/**
	 * 二进制文件转换为文件路径.
	 * 
	 * @param img
	 *            : 二进制文件
	 * @param filePath
	 *            : 文件路径
	 * @param fileName
	 *            : 文件名
	 */
	public static String byte2FilePath(byte[] img, String filePath,
			String fileName) {
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		File file = null;
		String path = null;
		try {
			File dir = new File(filePath);
			// 判断文件目录是否存在
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file = new File(filePath + File.separator + fileName);
			if (file.exists()) {
				file.delete();
			}
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(img);
			// The path is set only after the bytes reach the stream, so any earlier exception
			// leaves the return value null; an existing file of that name is replaced.
			path = file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the buffered stream flushes its buffer into the file and also closes fos.
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return path;
	}

	/**
	 * 字节转化为文件
	 * 
	 * @param buf
	 *            字节
	 * @param fileDir
	 *            目录
	 * @param fileName
	 *            文件名称
	 */
	public static File byte2File(byte[] buf, String fileDir, String fileName) {
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		File file = null;
		try {
			File dir = new File(fileDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// File is assigned before writing, so from here the method returns it even if the
			// write throws; only an earlier failure yields null.
			file = new File(fileDir + File.separator + fileName);
			if (file.exists()) {
				file.delete();
			}
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(buf);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	/**
	 * 获取缩略图
	 */
	public static Bitmap getBimap(String filePath, int scale) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A scale of 4 decodes at a quarter of the width and height; BitmapFactory treats values
		// below 1 as 1 and returns null if the file cannot be decoded.
		opts.inSampleSize = scale;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		return BitmapFactory.decodeFile(filePath, opts);
	}

	public static File createDefaultCacheDir(Context context) {
		File cache = new File(context.getExternalCacheDir(), PICASSO_CACHE);
		if (!cache.exists()) {
			cache.mkdirs();
		}
		LogUtil.e("cache.getAbsolutePath()----->" + cache.getAbsolutePath());
		return cache;
	}

	public static long calculateDiskCacheSize(File dir) {
		long size = MIN_DISK_CACHE_SIZE;

		try {
			StatFs statFs = new StatFs(dir.getAbsolutePath());
			// Total space, not free space, computed in long so large volumes do not overflow int.
			long available = ((long) statFs.getBlockCount())
					* statFs.getBlockSize();
			// Target 2% of the total space.
			size = available / 50;
		} catch (IllegalArgumentException ignored) {
		}
		// Bound inside min/max size for disk cache.
		return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE),
				MIN_DISK_CACHE_SIZE);
	}
}
