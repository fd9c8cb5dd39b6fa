/*
 * Holds an id with the paths of a PNG and a PDF file.
 */
package cn.com.daltalix.oxygen.entity;

public class CloudRecorderPdfInfo {

    public long id;
    public String pngPath;
    public String pdfPath;
}
