// Stand-in for the download library's entity: only the type, which FileUtils passes on.
package com.tc.lib.entity;

public class DownloadEntity {
}
