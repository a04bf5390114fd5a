package com.danikula.videocache;

import java.io.File;

/**
 * Stand-in for the video cache library's listener (com.danikula:videocache, which no registry here
 * serves): told how much of a source URL is cached.
 */
public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
