package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

// Represents the EffectPlayer class, which handles loading and caching of graphical resources and remote assets.
public final class EffectPlayer implements Runnable {
    
    // Fields for managing resources
    private static String baseUrl = "http://203.0.113.205/res/"; // Base URL for remote resources
    private static HttpLoader localStore; // Local storage loader
    private static SaveStore remoteSource; // Remote source for resources
    private static Config2 rmsStore; // RMS (Record Management Store) for resource storage
    private static boolean running = true; // Flag to control the main loop of the thread
    private static byte[] tempBuffer = new byte[3]; // Unused buffer
    private static byte unusedByteZero = 0; // Unused byte
    private static byte unusedByteTwo = 2; // Unused byte
    
    public static Hashtable cache = new Hashtable(); // Cache to store loaded resources
    private static Vector cacheKeys = new Vector(); // Keys for the cache (resource IDs)
    private static int cacheUsedBytes = 0; // Variable representing cache size in bytes
    private static int cacheMaxBytes = 10485760; // Maximum cache size (10 MB)
    private static Vector pendingIds = new Vector(); // Vector to hold pending image IDs to be loaded
    private static Thread loaderThread = null; // The thread responsible for loading resources
    private static volatile boolean cachePaused; // If caching is paused
    public static MapView pendingWrite; // Animation being written
    public static byte[] pendingData; // Data to be written
    private static Object loadLock = new Object(); // Lock for thread synchronization
    private static long idleTicks = 0; // Idle time tracking for remote source
    private static boolean cancelLoads; // Flag to cancel loading
    private static Hashtable remoteCache = new Hashtable(); // Cache for remote resources
    private static Vector pendingUrls = new Vector(); // URLs of pending resources
    private static Vector pendingNames = new Vector(); // Names of pending resources
    private static Vector pendingKeys = new Vector(); // Keys for pending resources
    private static Vector pendingTimes = new Vector(); // Timestamps for pending resources

    // Initialize the resource loader and start the resource loading thread
    public static void start2() {
    	remoteSource = null;
    	localStore = null;
    	rmsStore = new Config2();
    	Config2.storeName = "res_Rms";
    	Config2.maxRecordSize = 1024000;
        running = true;
        
        // Start a new thread to load resources if not already started
        if (loaderThread == null) {
            loaderThread = new Thread(new EffectPlayer());
            loaderThread.start();
        }
    }

    // Set the maximum size for the cache
    public static void setMaxCacheBytes(int maxBytes) {
        cacheMaxBytes = maxBytes;
    }

    // Set the size for the RMS storage
    public static void setRmsSize(int rmsSize) {
        if (rmsStore != null)
        	Config2.maxRecordSize = rmsSize;
    }

    // Set the remote source for resources
    public static void setRemoteSource(SaveStore source) {
        if (remoteSource != null) {
        	remoteSource.clearAll();
        }
        remoteSource = source;
    }

    // Main method to either load or request a resource by id
    public static Resource getResource(int id, boolean wait) {
        if (id < 0) {
            return null;
        }

        Resource loadedResource = null;
        
        // Try to get the resource from the cache first
        if ((loadedResource = getCached(id)) != null) {
            return loadedResource;
        }

        // When waiting, first try to load it from local sources
        if (wait && (loadedResource = loadResource(id, wait, true)) != null) {
            return loadedResource;
        }

        // Without waiting, a new request is refused once used bytes exceed the limit by more than
        // 10000, so a full cache does not keep queuing work for the loader thread.
        if (!wait && (cacheMaxBytes + 10000 < cacheUsedBytes)) {
            return null;
        }

        Integer requestId = new Integer(id);

        // If not in cache, add to the pending list for loading and keeping the resource
        if (!pendingIds.contains(requestId)) {
            pendingIds.addElement(requestId);
        	System.out.println("add reqId" + id);
        }

        // If wait is true, block until the resource is loaded or timeout occurs
        if (wait) {
            long startTime = System.currentTimeMillis();
            
            // The loop ends only when the resource shows up in the cache or 60000 ms have passed.
            // It polls every 50 ms.
            while (true) {
                Resource cachedResource = getCached(id);
                
                // If the resource is loaded, return it
                if (cachedResource != null) {
                    return getCached(id);
                }

                // If exceeded time while waiting for resource, log it and give up
                if (System.currentTimeMillis() - startTime > 60000L) {
                	GameState2.debugLog("异常，主线程载入资源超时：" + id);
                    GameState2.debugLog("资源下载超时，请退出重登并检查网络!" + id);
                    return null;
                }

                // On the loader thread nothing else would drain the pending list, so the load is
                // run inline here. Sleeping there would hold this loop until the timeout.
                if (Thread.currentThread() == loaderThread) {
                    loadResource(id, wait, false);
                } else {
                    ThreadUtil.sleep(50L);
                }
            }
        }

        return null;
    }

    // Caches a loaded resource for future use
    private static synchronized void cacheResource(Resource drawable) {
        Integer key = new Integer(drawable.id);
        cache.put(key, drawable);
        cacheKeys.addElement(key);

        // Update cache size for Sprite objects
        if (drawable instanceof Sprite) {
            Sprite drawable2 = (Sprite) drawable;
            // Size is counted as width times height, not real bytes. A 100x50 image adds 5000.
            // Only Sprite entries are counted.
            cacheUsedBytes += drawable2.getWidth() * drawable2.getHeight();
            
            // If cache size exceeds max, remove the oldest cached resources
            while (cacheUsedBytes > cacheMaxBytes) {
                // Eviction waits while releaseImages is walking the key list.
                while (cachePaused) {
                    ThreadUtil.sleepSilently(50L);
                }

                Integer oldKey = (Integer) cacheKeys.elementAt(0);
                Resource oldDrawable = (Resource) cache.get(oldKey);

                // Update cache used bytes for Sprite
                if (oldDrawable instanceof Sprite) {
                    Sprite oldDrawable2 = (Sprite) oldDrawable;
                    cacheUsedBytes -= oldDrawable2.getWidth() * oldDrawable2.getHeight();
                }

                cache.remove(oldKey);
                cacheKeys.removeElementAt(0);
            }
            
            // If no cache entries left, reset the cache use count
            if (cacheKeys.size() <= 0) {
            	GameState2.debugLog("资源缓存不足于放下一张单张图片：" + drawable.id);
                cacheUsedBytes = 0;
            }
        }
    }

    // Retrieve the cached resource by ID
    private static Resource getCached(int id) {
        Integer key = new Integer(id);
        return cache.containsKey(key) ? (Resource) cache.get(new Integer(id)) : null;
    }

    // Retrieve a cached image resource by ID
    public static Sprite getImage(int id, boolean wait) {
        Resource drawable = getResource(id, wait);
        return (drawable != null) ? (Sprite) drawable : null;
    }

    // Remove a resource from the cache by ID
    public static synchronized void removeResource(int id) {
        Integer key = new Integer(id);
        Resource removed = (Resource) cache.remove(key);
        if (removed instanceof Sprite) {
            cacheUsedBytes -= ((Sprite) removed).getWidth() * ((Sprite) removed).getHeight();
        }

        // Removing at i shifts later keys down by one, so a duplicate key right after a match is
        // skipped. The removed sprite's size is taken off cacheUsedBytes above.
        for (int i = 0; i < cacheKeys.size(); ++i) {
            if (((Integer) cacheKeys.elementAt(i)).intValue() == id) {
                cacheKeys.removeElementAt(i);
            }
        }
    }

    // Clear all cached resources
    public static void clearCache() {
        cache.clear();
        cacheKeys.removeAllElements();
        System.gc();

        cacheUsedBytes = 0;
    }

    // Release all cached images from memory
    public static void releaseImages() {
        // Setting this flag makes eviction in cacheResource wait until the loop below is done.
        cachePaused = true;

        for (int i = 0; i < cacheKeys.size(); ++i) {
            // The size is checked again because another thread may shrink the list between the
            // loop test and elementAt.
            if (i <= cacheKeys.size() - 1) {
                Integer key = (Integer) cacheKeys.elementAt(i);

                if (cache.containsKey(key) && cache.get(key) instanceof Sprite) {
                    ((Sprite) cache.get(key)).releaseImage();
                }
            }
        }

        cachePaused = false;
    }

    // Call releaseSource on every cached image
    public static void reloadImages() {
        for (int i = 0; i < cacheKeys.size(); ++i) {
            if (i <= cacheKeys.size() - 1) {
                Integer key = (Integer) cacheKeys.elementAt(i);

                if (cache.containsKey(key) && cache.get(key) instanceof Sprite) {                	
                	Sprite drawable = (Sprite) cache.get(key);
                	drawable.releaseSource();
                }
            }
        }
    }

    // Load a resource with the given parameters
    private static Resource loadResource(int id, boolean wait, boolean isLocal) {
        Resource loadedResource = null;
        int fileVersion = id;

        // Try to get the resource from the cache first
        if ((loadedResource = getCached(fileVersion)) != null) {
            return loadedResource;
        }

        fileVersion = id;
        DataInputStream dataInputStream = null;

        synchronized (loadLock) {
            // Load resource from built-in resources
            InputStream inputStream = null;
            
            // Bundled "/data/<id>.dat" files are checked before the record store. Only the lookup
            // itself is done under loadLock. Parsing happens outside the lock.
            if ((inputStream = EffectPlayer.class.getResourceAsStream("/data/" + fileVersion + ".dat")) != null) {
                dataInputStream = new DataInputStream(inputStream);
            } else if (rmsStore != null && (loadedResource = rmsStore.getDrawable(fileVersion)) != null) {
                cacheResource(loadedResource);

                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return loadedResource;
            }
        }

        // Load the resource from the input stream
        if (dataInputStream != null) {
            try {
                loadedResource = Resource.readResource(dataInputStream);
                cacheResource(loadedResource);
                
                GameState2.debugLog("Get res : id=" + id);
                
                dataInputStream.close();
            } catch (IOException e) {
                GameState2.debugLog("从数据流创建资源时出错：" + id);
                e.printStackTrace();
                try {
                    dataInputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        }

        // The cache is read again because parsing above may have failed, or another thread may
        // have cached this id meanwhile.
        loadedResource = getCached(id);

        // Load resource from remote source (if not a local request)
        if (!isLocal && loadedResource == null && remoteSource != null) {            
            byte[] resourceData = remoteSource.readSlot(fileVersion);

            // Raw bytes from the remote slot are written to the record store so later loads can be
            // served locally.
            if (resourceData != null)
            	rmsStore.writePage(fileVersion, resourceData);

            if ((loadedResource = remoteSource.getDrawable(fileVersion)) != null) {
                cacheResource(loadedResource);
                remoteSource.removeSlot(fileVersion);
            }
        }

        if (loadedResource != null) {
            return loadedResource;
        } else if (!isLocal) {

            if (remoteSource != null) {
            	// The flag is true only when the caller is not the loader thread. The idle counter
            	// is reset because a request is now in flight.
            	remoteSource.setFlag(fileVersion, (Thread.currentThread() != loaderThread));
                idleTicks = 0L;

                byte[] resourceData;

                if ((resourceData = remoteSource.readSlot(fileVersion)) != null)
                	rmsStore.writePage(fileVersion, resourceData);

                if ((loadedResource = remoteSource.getDrawable(fileVersion)) != null) {
                    cacheResource(loadedResource);
                    remoteSource.removeSlot(fileVersion);
                    return loadedResource;
                }
            }

            if (wait && remoteSource != null) {
                loadedResource = null;
                long startTime = System.currentTimeMillis();

                // This retries for up to 25000 ms. The loader thread uses pause and other threads
                // use sleep between tries.
                do {
                    if (loadedResource != null) {
                        return null;
                    }

                    byte[] resourceData;
                    if ((resourceData = remoteSource.readSlot(fileVersion)) != null)
                    	rmsStore.writePage(fileVersion, resourceData);

                    loadedResource = remoteSource.getDrawable(fileVersion);

                    if (loadedResource != null) {
                        cacheResource(loadedResource);
                        return loadedResource;
                    }

                    if (Thread.currentThread() == loaderThread)
                        ThreadUtil.sleepSilently(50L);
                    else
                        ThreadUtil.sleep(50L);
                } while (System.currentTimeMillis() - startTime <= 25000L);

                // After the timeout the slot is dropped so stale data for this id is not picked up
                // later.
                remoteSource.removeSlot(fileVersion);
                GameState2.debugLog("socket 载入资源超时移除ID：" + fileVersion);
            }

            return null;
        } else {
            return null;
        }
    }

    // The main run loop for the resource loader
    public final void run() {
        while (running) {
            // Handle pending animation write
            if (pendingWrite != null && pendingData != null) {
            	// The animation data is handed off by another thread through these two fields and
            	// parsed here on the loader thread. Both are cleared so it is parsed only once.
            	pendingWrite.parse(pendingData);
            	pendingWrite.moving = true;
            	pendingWrite = null;
                pendingData = null;             
            }

            if (pendingIds.size() > 0) {
                for (int i = 0; i < pendingIds.size(); ++i) {
                    int reqId = ((Integer) pendingIds.elementAt(i)).intValue();

                    if (loadResource(reqId, false, false) != null) {
                        // Removing at i moves the next id into slot i, so that id waits for the
                        // next pass.
                        pendingIds.removeElementAt(i);
                    }

                    if (cancelLoads) {
                        pendingIds.removeAllElements();
                        break;
                    }
                }
                
                ThreadUtil.sleepSilently(50L);
            }

            if (pendingKeys.size() > 0) {
                if (remoteSource != null) {
                    for (int i = 0; i < pendingKeys.size(); ++i) {
                        long startTime = ((Long) pendingTimes.elementAt(i)).longValue();

                        // Pending times start at 0, so a new entry is tried at once. A failed try
                        // restamps the time, so retries come 60000 ms apart.
                        if (System.currentTimeMillis() - startTime >= 60000L) {
                            String url = (String) pendingUrls.elementAt(i);
                            String name = (String) pendingNames.elementAt(i);
                            String key = (String) pendingKeys.elementAt(i);

                            remoteSource.saveRecord(url, name, key, false);
                            byte[] data;

                            if ((data = remoteSource.loadRecord(key)) != null) {
                                remoteCache.put(key, data);
                                // The four pending vectors are parallel by index and must always
                                // be added to and removed from together.
                                pendingUrls.removeElementAt(i);
                                pendingNames.removeElementAt(i);
                                pendingKeys.removeElementAt(i);
                                pendingTimes.removeElementAt(i);
                                remoteSource.deleteRecord(key);
                            } else {
                                pendingTimes.setElementAt(new Long(System.currentTimeMillis()), i);
                            }

                            if (cancelLoads) {
                                synchronized (pendingKeys) {
                                    pendingUrls.removeAllElements();
                                    pendingNames.removeAllElements();
                                    pendingKeys.removeAllElements();
                                    pendingTimes.removeAllElements();
                                }
                                break;
                            }
                        }
                    }

                    ThreadUtil.sleepSilently(50L);
                }
            } else {
                ThreadUtil.sleepSilently(50L);
                ++idleTicks;

                // After about 600 idle 50 ms pauses, roughly 30 seconds, a ping is sent to keep
                // the link alive.
                if (remoteSource != null && remoteSource instanceof ResourceLoader2 && idleTicks > 600L) {
                    ResourceLoader2.sendPing();
                    idleTicks = 0L;
                }
            }

            // Cancellation lasts for one pass only. A cancel that arrives during a pass is cleared
            // at the end of it.
            cancelLoads = false;
        }
    }

    // Cancel all active loading operations
    public static void cancelLoads() {
        cancelLoads = true;
    }

    // Load a remote file with the given HTTP parameters
    public static byte[] loadRemoteFile(String url, String name, String key, boolean isLocal) {
        if (url != null && name != null && key != null) {
            String reqKey = key;
            byte[] data = null;
            // A fetched result is handed out once and then removed from remoteCache.
            data = !remoteCache.containsKey(reqKey) ? null : (byte[]) remoteCache.get(reqKey);

            if (data == null) {
                // In local mode the record is fetched in this call. Otherwise it is queued for the
                // loader thread and null is returned until a later call finds the result.
                if (isLocal) {
                    if (remoteSource != null) {
                        remoteSource.saveRecord(url, name, key, true);

                        byte[] loadedData;
                        if ((loadedData = remoteSource.loadRecord(key)) != null) {
                            remoteSource.deleteRecord(key);
                        }
                        
                        return loadedData;
                    }
                } else if (!pendingKeys.contains(key)) {
                    synchronized (pendingKeys) {
                        pendingUrls.addElement(url);
                        pendingNames.addElement(name);
                        // the loader thread walks pendingKeys' length: the key goes in last
                        pendingTimes.addElement(new Long(0L));
                        pendingKeys.addElement(key);
                    }
                }
            } else {
                remoteCache.remove(key);
            }

            return data;
        } else {
            return null;
        }
    }
}
