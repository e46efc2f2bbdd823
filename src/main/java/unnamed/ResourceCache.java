/*
 * Downloads resources over HTTP in fixed-size pieces and keeps them in memory in two parallel
 * caches: one keyed by integer id (setFlag, readSlot, getDrawable, removeSlot) and one keyed by
 * name (saveRecord, loadRecord, deleteRecord). open must run first to create the HttpLoader and
 * set the base URL and path. A fill first asks list.action for the total length, splits it into
 * pieces of segmentSize - 1 bytes, then fetches the missing pieces from get.action by start offset
 * and length. Pieces that fail stay null and are retried on the next fill, and readers get null
 * until every piece is present.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

/**
 * 按分段从网络下载资源并缓存
 * 使用方法：
 * 1.在主线程开open
 * 2.在工作线程加载资源
 */
public final class ResourceCache implements SaveStore {
	/**
	 * Static, so every open call overwrites it for all instances, together with resourcePath.
	 */
	private static String baseUrl;
	private HttpLoader downloader = null;
	/**
	 * Pieces are one byte shorter than this value; segmentSize must exceed 1, or the length split
	 * divides by zero.
	 */
	private int segmentSize; //分段大小
	private static String resourcePath;
	private Hashtable segmentLengths = new Hashtable(); //整个资源按照每块大小分块，其中记录每块具体值
	private Hashtable chunks = new Hashtable(); //资源分块，其中的每一Object是一byte[]数组
	/**
	 * Keyed by name string and filled by saveRecord; independent of the id-keyed tables above.
	 */
	private Hashtable segmentLengthsByName = new Hashtable(); //整个资源按照每块大小分块，其中记录每块具体值
	private Hashtable chunksByName = new Hashtable(); //资源分块，其中的每一Object是一byte[]数组

	/**
	 * Must be called before clearAll and before any fill, since those use downloader without
	 * creating it.
	 */
	public final void open(String baseUrl, String resourcePath, int segmentSize) {
		this.segmentSize = segmentSize;
        ResourceCache.baseUrl = baseUrl;
        ResourceCache.resourcePath = resourcePath;
		downloader = new HttpLoader(segmentSize);
	}

	public final void clearAll() {
		downloader.stop();
	}

	/**
	 * Returns at once if open has not run or a request is in flight. The length query uses the
	 * flag's decimal text as the name, while pieces are requested under resourcePath followed by
	 * the flag.
	 */
	public final void setFlag(int flag, boolean quiet) {
		if(downloader == null || downloader.isBusy()) {
			return;
		}
		try {
			if(downloader != null) {
				Integer integer = new Integer(flag);
				byte segments[][] = null;
				Object cachedSegments;
				if((cachedSegments = chunks.get(integer)) != null) {
					segments = (byte[][])cachedSegments;
				}
				int lengths[] = null;
				Object cachedLengths;
				if((cachedLengths = segmentLengths.get(integer)) == null) {
					lengths = fetchSegmentLengths(baseUrl, resourcePath, new StringBuffer().append(flag).append("").toString(), quiet);
				} else {
					lengths = (int[])cachedLengths;
				}
				// A fresh piece array is created only when nothing is cached; if the length
				// request fails, both tables stay unchanged.
				if(segments == null && lengths != null) {
					segments = new byte[lengths.length][];
				}
				if(segments != null && lengths != null) {
					int j = 0;
					// j tracks each piece's byte offset: with lengths 1023, 1023, 54, the piece at
					// k = 2 starts at 2046.
					for(int k = 0; k < segments.length; k++) {
						if(segments[k] == null) {
							segments[k] = fetchSegment(baseUrl, new StringBuffer().append(resourcePath).append(flag).append("")
                                    .toString(), j, lengths[k], quiet);
						}
						j += lengths[k];
					}
					// Both tables are stored even when some pieces are still null, so a later call
					// fetches only the missing ones.
					chunks.put(integer, segments);
					segmentLengths.put(integer, lengths);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Parses the joined bytes with Resource.readResource and stamps the id, truncated to short. If
	 * parsing yields null, the cached pieces are dropped so the next setFlag downloads them again.
	 * Returns null when pieces are missing or on any exception.
	 */
	public final Resource getDrawable(int id) {
		try {
			byte data[];
			if((data = readSlot(id)) != null) {
				ByteArrayInputStream s = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(s);
				Resource resource;
				if((resource = Resource.readResource(dis)) != null) {
					resource.id = (short)id;
				} else {
					removeSlot(id);
				}
				return resource;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return null;
	}

	public final void removeSlot(int id) {
		Integer integer = new Integer(id);
		chunks.remove(integer);
		segmentLengths.remove(integer);
	}

	/**
	 * Null when the id was never filled or any of its pieces is still missing, because concat
	 * returns null in that case.
	 */
	public final byte[] readSlot(int id) {
		Integer integer = new Integer(id);
		if(chunks.containsKey(integer)) {
			byte segments[][];
			byte[] bytes = concat(segments = (byte[][])chunks.get(integer));
			return bytes;
		} else {
			return null;
		}
	}

	/**
	 * Same flow as setFlag, but keyed by name, with a caller-supplied URL and path; pieces are
	 * requested under resourceBase followed by flag.
	 */
	public final void saveRecord(String url, String resourceBase, String flag, boolean isRandom) {
		if(downloader == null || downloader.isBusy()) {
			return;
		}
		try {
			if(downloader != null) {
				byte segments[][] = null;
				Object cachedSegments;
				if((cachedSegments = chunksByName.get(flag)) != null) {
					segments = (byte[][])cachedSegments;
				}
				int lengths[] = null;
				Object cachedLengths;
				if((cachedLengths = segmentLengthsByName.get(flag)) == null) {
					lengths = fetchSegmentLengths(url, resourceBase, flag, isRandom);
				} else {
					lengths = (int[])cachedLengths;
				}
				if(segments == null && lengths != null) {
					segments = new byte[lengths.length][];
				}
				if(segments != null && lengths != null) {
					int j = 0;
					for(int k = 0; k < segments.length; k++) {
						if(segments[k] == null) {
							segments[k] = fetchSegment(url, new StringBuffer().append(resourceBase).append(flag).toString(), j, lengths[k], isRandom);
						}
						j += lengths[k];
					}
					chunksByName.put(flag, segments);
					segmentLengthsByName.put(flag, lengths);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final byte[] loadRecord(String name) {
		if(chunksByName.containsKey(name)) {
			byte segments[][];
			byte[] bytes = concat(segments = (byte[][])chunksByName.get(name));
			return bytes;
		} else {
			return null;
		}
	}

	public final void deleteRecord(String name) {
		segmentLengthsByName.remove(name);
		chunksByName.remove(name);
	}

	//
	// 私有方法
    //

    /**
	 * 按照分段存储区的大小切分网络文件（下载文件区段长度数据）大小
	 */
	private int[] fetchSegmentLengths(String url, String resourceBase, String flag, boolean isRandom) {
		int[] segmentLengths = null;
		if(!downloader.isBusy()) {
			StringBuffer sb = new StringBuffer(url);
            sb.append("resource/list.action?");
			sb.append("path=");
            sb.append(resourceBase);
			sb.append("&name=");
            sb.append(flag);
			sb.append("&target=1");
			String newUrl = sb.toString();
			// Polls every 50 ms until the loader is idle or 30 s pass; after a timeout the
			// response may be null, and null is returned. isRandom selects
			// ThreadUtil.sleepSilently over sleep.
			if(downloader.requestGet(newUrl)) {
				long l = System.currentTimeMillis();
				while(downloader.isBusy()) {
					if(System.currentTimeMillis() - l > 30000L) {
						break;
					}
					if(!isRandom) {
						ThreadUtil.sleep(50L);
					} else {
						ThreadUtil.sleepSilently(50L);
					}
				}
				byte response[] = downloader.getResponse();
				if(response != null) {
					try {
						response = downloader.takeResponse();
						String s = new String(response, "utf-8");
						int colonIndex;
						if((colonIndex = s.indexOf(":")) >= 0) {
							// Only the number before the first colon is used. For a total of 2100
							// with segmentSize 1024, chunkSize is 1023, count is 2 + 1 = 3, and
							// the lengths are 1023, 1023, 54.
							int totalLength = Integer.parseInt(s.substring(0, colonIndex));
							int chunkSize = segmentSize - 1;
							int remainder = totalLength % chunkSize;
							int count = totalLength / chunkSize + (remainder == 0 ? 0 : 1);
							segmentLengths = new int[count];
							for(int j = 0; j < count; j++) {
								segmentLengths[j] = chunkSize;
							}
							if(remainder != 0) {
								segmentLengths[count - 1] = remainder;
							}
							return segmentLengths;
						}
					} catch (Exception ex) {
	                    ex.printStackTrace();
					}
				}
			}
		}
		return segmentLengths;
	}

	/**
	 * 获取网络文件指定区段内容
	 */
	private byte[] fetchSegment(String url, String flag, int i, int j, boolean quiet) {
		// Requests j bytes starting at offset i. Returns null if the loader is busy, the request
		// is refused or no response arrives within 30 s.
		byte segment[] = null;
		if(!downloader.isBusy()) {
			StringBuffer sb = new StringBuffer(url);
            sb.append("resource/get.action?");
			sb.append("name=");
            sb.append(flag);
			sb.append("&start=");
            sb.append(i);
			sb.append("&length=");
            sb.append(j);
			String newUrl;
			if(downloader.requestGet(newUrl = sb.toString())) {
				long l = System.currentTimeMillis();
				while(downloader.isBusy()) {
					if(System.currentTimeMillis() - l > 30000L) {
						break;
					}
					if(!quiet) {
						ThreadUtil.sleep(50L);
					} else {
						ThreadUtil.sleepSilently(50L);
					}
				}
				if(downloader.getResponse() != null) {
					segment = downloader.takeResponse();
				}
			}
			return segment;
		} else {
            return null;
        }
	}

	/**
	 * 资源数据合并
	 */
	private static byte[] concat(byte[][] data) {
		int i = 0;
        boolean isReady = true;

		// The first pass sums the lengths and stops at the first missing piece; the second pass
		// copies the pieces in order. An empty piece array yields an empty byte array.
		for(int j = 0; j < data.length; j++) {
			if(data[j] == null) {
				isReady = false;
				break;
			}
			i += data[j].length;
		}

		if(isReady) {
			byte[] res = new byte[i];
			i = 0;

			for (byte[] datum : data) {
				System.arraycopy(datum, 0, res, i, datum.length);
				i += datum.length;
			}

			return res;
		}
		
		return null;
	}
}
