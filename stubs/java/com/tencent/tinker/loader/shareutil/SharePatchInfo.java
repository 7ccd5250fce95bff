package com.tencent.tinker.loader.shareutil;

/**
 * Stand-in for Tinker's SharePatchInfo (hot-patch library; no registry serves it): the record of
 * an installed patch. No patch is ever installed here.
 */
public class SharePatchInfo {
}
