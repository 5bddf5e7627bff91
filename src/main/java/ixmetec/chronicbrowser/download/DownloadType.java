/*
 * Download kind chosen by DownloadDialogService and used to pick dialog texts.
 */
package ixmetec.chronicbrowser.download;

public enum DownloadType { FIRST_DOWNLOAD, UPDATE, CONTINUI_DOWNLOAD }
