/*
 * Exports lists of temperature or sleep records to an Excel .xls workbook using Apache POI HSSF,
 * then writes it to an azs folder under external storage. Each create method splits its list into
 * chunks of 1500 records. Each chunk becomes a sheet with a header row built by createSheetT or
 * createSheetSleep, and the finished workbook is then handed to write2File. I/O errors are printed
 * rather than thrown, so callers never learn that a write failed.
 */
package com.wellarix.utils;

import android.os.Environment;

import com.wellarix.ble.BleBigDataUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Excel表格是存储的表格格式（xls ,xlsx）.处理表格时先创建表格HSSFWorkBook book = new HSSFWorkBook(),
 * 然后创建工作薄HSSFSheet sheet = book.createSheet("first sheet"),
 * 接着创建行HSSFRow row0 = sheet.createRow(0),然后创建单元格HSSFCell row0Cell0 =row0.createCell(0)最后将字符串等内容存起来
 */
public class POIUtil {

    /**
     * Creates the folder when it is missing without checking whether that worked, then deletes and
     * recreates the file so older content is replaced. The stream is closed in finally even when
     * the write fails.
     */
    private static void write2File(HSSFWorkbook book,String EXCELFILENAME) {
        File eJfild = null;
        FileOutputStream fileOut = null;
        try {
            File filepath = Environment.getExternalStorageDirectory();
            File eJspath = new File(filepath + "/azs/");  //在 SD 的模块文件夹下
            if (!eJspath.exists()) {
                eJspath.mkdirs();//目录不存在则创建该目录
            }
            eJfild = new File(eJspath, EXCELFILENAME+".xls");

            if (!eJfild.exists()) {
                eJfild.createNewFile();
            } else{
                eJfild.delete();
                eJfild.createNewFile();
            }
            fileOut = new FileOutputStream(eJfild);
            book.write(fileOut);
        } catch (IOException e) {
            System.out.println(e.toString());
        }finally {
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException ex) {
                    System.out.println(ex.toString());
                }
            }
        }
    }


    private static HSSFSheet createSheetT(HSSFWorkbook book, String dateTime){
        // The sheet is named after the first record's time, which also names the chunk.
        HSSFSheet sheet = book.createSheet(dateTime);
        // Row 0 holds the column headers, which is why data rows start at index 1.
        HSSFRow row0 = sheet.createRow(0);
        row0.createCell(0).setCellValue("Time");
        row0.createCell(1).setCellValue("T1");

        return sheet;
    }

    private static HSSFSheet createSheetSleep(HSSFWorkbook book, String dateTime){
        HSSFSheet sheet = book.createSheet(dateTime);
        HSSFRow row0 = sheet.createRow(0);
        row0.createCell(0).setCellValue("Time");
        row0.createCell(1).setCellValue("SleepState");
        row0.createCell(2).setCellValue("MoveTimes");

        return sheet;
    }



    public static void createExcelT(List<BleBigDataUtil.TData> tList, String EXCELFILENAME) {
        HSSFWorkbook book = new HSSFWorkbook();  //创建表格
        HSSFSheet sheet;
        HSSFRow row;
        // With 3200 records this gives 2 full sheets and a remainder of 200, so the third sheet
        // starts at base 3000. An empty list creates no sheets at all.
        int sheetNum = tList.size()/Constants.EXCEL_DATA_PER_SHEET;
        int dataRemainder = tList.size()%Constants.EXCEL_DATA_PER_SHEET;
        if(sheetNum>0){  //每满1500个数据一个 sheet
            for(int i=0;i<sheetNum;i++){
                int base = i*Constants.EXCEL_DATA_PER_SHEET;
                sheet = createSheetT(book, tList.get(base).dateTime);  //重名会报错
                // Every full chunk has exactly 1500 records, so base + j stays within the list.
                for(int j = 0;j<Constants.EXCEL_DATA_PER_SHEET;j++){
                    row = sheet.createRow(j + 1);  //加个去除第一行index =0
                    row.createCell(0).setCellValue(tList.get(base+j).dateTime);
                    row.createCell(1).setCellValue(tList.get(base+j).temperature);
                }
            }
        }
        // Leftover records go to one final, shorter sheet, whose base directly follows the full
        // sheets.
        if(dataRemainder>0){
            int base = sheetNum*Constants.EXCEL_DATA_PER_SHEET;
            sheet = createSheetT(book, tList.get(base).dateTime);  //重名会报错
            for(int j = 0;j<dataRemainder;j++){
                row = sheet.createRow(j + 1);  //加个去除第一行index =0
                row.createCell(0).setCellValue(tList.get(base+j).dateTime);
                row.createCell(1).setCellValue(tList.get(base+j).temperature);
            }
        }
        // Nothing is written until every sheet has been built. An existing file with the same name
        // is overwritten.
        write2File(book,EXCELFILENAME);
    }


    public static void createExcelSleep(List<BleBigDataUtil.SleepData> tList ,String EXCELFILENAME){
        HSSFWorkbook book = new HSSFWorkbook();  //创建表格
        HSSFSheet sheet;
        HSSFRow row;
        // Same chunking as createExcelT, but with a literal 1500 that must match
        // Constants.EXCEL_DATA_PER_SHEET to keep the two exports consistent.
        int sheetNum = tList.size()/1500;
        int dataRemainder = tList.size()%1500;
        if(sheetNum>0){  //每满1500个数据一个 sheet
            for(int i=0;i<sheetNum;i++){
                int base = i*1500;
                sheet = createSheetSleep(book,tList.get(base).dateTime);  //重名会报错
                for(int j = 0;j<1500;j++){
                    row = sheet.createRow(j + 1);  //加个去除第一行index =0
                    row.createCell(0).setCellValue(tList.get(base+j).dateTime);
                    row.createCell(1).setCellValue(tList.get(base+j).sleepState);
                    row.createCell(2).setCellValue(tList.get(base+j).moveTimes);
                }
            }
        }
        if(dataRemainder>0){
            int base = sheetNum*1500;
            sheet = createSheetSleep(book,tList.get(base).dateTime);  //重名会报错
            for(int j = 0;j<dataRemainder;j++){
                row = sheet.createRow(j + 1);  //加个去除第一行index =0
                row.createCell(0).setCellValue(tList.get(base+j).dateTime);
                row.createCell(1).setCellValue(tList.get(base+j).sleepState);
                row.createCell(2).setCellValue(tList.get(base+j).moveTimes);
            }
        }
        // The sleep export writes to the same folder. Using the same file name as a temperature
        // export replaces that file.
        write2File(book,EXCELFILENAME);
    }


}
