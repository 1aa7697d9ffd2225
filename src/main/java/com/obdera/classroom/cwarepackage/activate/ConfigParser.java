/*
 * Finds the config.xml entries inside a courseware zip, DES-decrypts each with key0, parses the
 * plaintext as XML and maps selected tag values into Config objects. getNewConfigs scans the zip
 * and collects the results, and parseConfig does the tag-to-field mapping for one document. An
 * empty path yields null. Any other failure stops the scan but still returns a list, which holds
 * whatever configs were parsed before the exception and may be empty. ZipActivateUtil.unZip then
 * picks one Config from the list by cwId.
 */
package com.obdera.classroom.cwarepackage.activate;

import com.obdera.frame.crypto.DES;
import com.obdera.frame.log.Logger;
import com.obdera.frame.utils.StringUtil;
import com.obdera.frame.utils.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Config解析类
 */
public class ConfigParser {

	private static final String TAG = "ConfigParser";

	/**
	 * 解析zip包中的config.xml获取Config数组
	 */
	public static List<Config> getNewConfigs(String zipFilePath) {
		// Null is returned only for an empty path, and unZip maps it to ACTIVATE_STATUS_FILEERROR.
		List<Config> configList = null;
		if (StringUtil.isEmpty(zipFilePath)) {
			return configList;
		}
		configList = new ArrayList<Config>();
		ZipFile f = null;
		try {
			f = new ZipFile(zipFilePath);
			Enumeration<ZipEntry> e1 = (Enumeration<ZipEntry>) f.entries();
			while (e1.hasMoreElements()) {
				ZipEntry z = e1.nextElement();
				if (z.isDirectory()) {
					continue;
				}
				String name = z.getName();
				InputStream is = f.getInputStream(z);
				// Only a config.xml exactly one folder deep matches: "pkg/config.xml" splits to
				// ["pkg", "config.xml"] and is used, a top-level "config.xml" gives length 1 and
				// is skipped, and "a/b/config.xml" has "b" at index 1 and is skipped.
				String[] str = name.split("/");
				if (str.length > 1) {
					if ("config.xml".equals(str[1])) {
						String decryptString = DES.decryptWithNo(
								XmlUtil.parseInputStream(is), ActivateConstants.key0);
						Config config = parseConfig(XmlUtil
								.parseString(decryptString));
						// A zip with several matching folders yields one Config for each, in entry
						// order.
						configList.add(config);
					}
				}
				is.close();
			}
		} catch (Exception e) {
			// Configs added before the failing entry stay in the returned list, so the caller sees
			// a partial or empty list rather than null.
			Logger.i(TAG, "解析Config数组异常" + e.toString());
			e.printStackTrace();
		} finally {
			if (f != null) {
				try {
					f.close();
				} catch (IOException ignored) {
				}
			}
		}
		return configList;
	}

	/**
	 * Each tag reads only the first matching element anywhere under the root, and only that
	 * element's first child's value. A missing tag or an empty element leaves the field unset, and
	 * non-numeric PlayType text makes Integer.parseInt throw, which getNewConfigs catches.
	 */
	private static Config parseConfig(Document result) {
		Config config = new Config();
		Element root = result.getDocumentElement();
		// "CwareID" fills cwId, which is used for matching and directory names, while the
		// lowercase "cwid" tag below fills cwareId.
		Node cwIdNode = root.getElementsByTagName("CwareID").item(0);
		if (cwIdNode != null) {
			if (cwIdNode.getFirstChild() != null) {
				config.setCwId(cwIdNode.getFirstChild().getNodeValue());
			}
		}
		Node cwareIdNode = root.getElementsByTagName("cwid").item(0);
		if (cwareIdNode != null) {
			if (cwareIdNode.getFirstChild() != null) {
				config.setCwareId(cwareIdNode.getFirstChild().getNodeValue());
			}
		}
		Node cwNameNode = root.getElementsByTagName("CwareName").item(0);
		if (cwNameNode != null) {
			if (cwNameNode.getFirstChild() != null) {
				config.setCwareName(cwNameNode.getFirstChild().getNodeValue());
			}
		}
		Node cwUrlNode = root.getElementsByTagName("pathurl").item(0);
		if (cwUrlNode != null) {
			if (cwUrlNode.getFirstChild() != null) {
				config.setCwareUrl(cwUrlNode.getFirstChild().getNodeValue());
			}
		}
		Node videoIdNode = root.getElementsByTagName("VideoID").item(0);
		if (videoIdNode != null) {
			if (videoIdNode.getFirstChild() != null) {
				config.setVideoId(videoIdNode.getFirstChild().getNodeValue());
			}
		}
		Node videoNameNode = root.getElementsByTagName("VideoName").item(0);
		if (videoNameNode != null) {
			if (videoNameNode.getFirstChild() != null) {
				config.setVideoName(videoNameNode.getFirstChild().getNodeValue());
			}
		}
		Node typeNode = root.getElementsByTagName("PlayType").item(0);
		if (typeNode != null) {
			if (typeNode.getFirstChild() != null) {
				config.setType(Integer.parseInt(typeNode.getFirstChild()
						.getNodeValue()));
			}
		}
		Node videoUrlNode = root.getElementsByTagName("VideoUrl").item(0);
		if (videoUrlNode != null) {
			if (videoUrlNode.getFirstChild() != null) {
				config.setVideoUrl(videoUrlNode.getFirstChild().getNodeValue());
			}
		}
		return config;
	}

}
