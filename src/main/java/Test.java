/*
 * Reads a diff report named by the first argument, pulls the logon host, user, password, database
 * and table name out of the added lines of its testBteq.txt section, then writes them into the
 * configuration and table sheets of a fixed metadata workbook and saves it in place. Parsing fills
 * the fields of one Test instance and the workbook step reads them afterwards, so the report loop
 * must finish first. Any parse failure is rethrown as IOException before the workbook is opened.
 * Values never found stay null when the sheets are updated.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class Test {
    private static final String FILE_NAME = "result.txt";

    /**
     * Set only by the parse loop in main; if several lines match, the last one wins.
     */
    private String IP;
    private String userName;
    private String passWord;
    private String dbName;
    private String tableName;

    public static void main(String[] args) throws IOException {

        System.out.println("****** Fetching Parameters from Result.txt *********");
        Test t =  new Test();

        BufferedReader br = null;

        try {
            String result =  args[0];
            System.out.println("Input file "+ result);
            String line;
            br = new BufferedReader(new FileReader(result));
            // 0 before any diff header, 1 inside the testBteq.txt section, 2 after any other diff
            // header; only state 1 extracts values, so matching lines outside that section are
            // ignored.
            int diff_start = 0;

            while ((line = br.readLine()) != null) {
                if ((line.contains("diff")) && (line.contains("testBteq.txt"))) {
                    diff_start = 1;
                    System.out.println("diff of bteq started");
                }
                else if  ((line.contains("diff")) ) {
                    diff_start = 2;
                }

                if ((diff_start == 1)) {
                    // Example: "+.LOGON host/user,pw;" splits on spaces to "host/user,pw;", then
                    // on "/" and "," giving IP "host", user "user" and password "pw" with the
                    // semicolon stripped; a missing slash or comma throws, and the catch reports
                    // it.
                    if (line.contains("+")&& line.contains(".LOGON")) {
                        String[] parts = line.split(" ");
                        String[] dbInfo = parts[1].split("/");
                        t.IP = dbInfo[0];
                        t.userName = dbInfo[1].split(",")[0];
                        t.passWord = dbInfo[1].split(",")[1].replace(";","");
                        System.out.println("IP :" + t.IP + " , user name : " + t.userName + " , password: " + "****");
                    }

                    if (line.contains("+") && line.contains("DATABASE")) {
                        String[] dbs = line.split("[+ ]");
                        int i = 0 ;
                        // The DATABASE keyword is its own token, after a space or right after the
                        // diff's +.
                        while(!dbs[i].equals("DATABASE")){
                            i++;
                        }
                        i++;
                        // The token after DATABASE, minus semicolons: "+DATABASE sales;" splits
                        // into ["", "DATABASE", "sales;"] and yields "sales".
                        t.dbName = dbs[i].replace(";","");
                        System.out.println("DB Name : " + t.dbName);
                    }

                    if (line.contains("+") && line.contains("UPDATE")) {
                        String[] splits = line.split("[+ ]");
                        int i = 0 ;
                        // Needs an exact UPDATE token; if none exists the index runs past the
                        // array and the catch reports the failure.
                        while(!splits[i].equals("UPDATE")){
                            i++;
                        }
                        i++;
                         // The token must be database.table: "+UPDATE db.orders SET x=1" gives
                         // table "orders", and the database part is discarded.
                         String[] dbTableName = splits[i].split("\\.");
                        t.tableName = dbTableName[1];
                        System.out.println("Table Name : "+t.tableName );

                    }
                }

            }

        } catch (Exception e) {
            // Also covers a missing first argument, since args[0] is read inside the try.
            throw new IOException("Parameters could not be read, workbook left unchanged", e);
        } finally {
            if (br != null) {
                br.close();
            }
        }

        FileInputStream fsIP= new FileInputStream(new File("Input Parameter Files/Test Automation Framework Metadata.xlsm")); //Access the Metadata Excel file to update parameters
        // The workbook reads the whole stream into memory, which lets the input stream be closed
        // and the same path reopened for writing below.
        XSSFWorkbook wb = new XSSFWorkbook(fsIP);
        System.out.println(" ******* Update of Excel Sheet *********");

        System.out.println("Fetching confiduration parameters sheet");
        // Sheet, row and cell indices are zero-based: this is the second sheet, and rows 1 to 4 of
        // column 1 hold IP, database, user and password in that order.
        XSSFSheet configurationSheet = wb.getSheetAt(1);

        System.out.println("Setting IP to : " + t.IP);
        // Each value is written only when the stored string differs; getStringCellValue expects a
        // text cell here.
        if(!(configurationSheet.getRow(1).getCell(1).getStringCellValue().equals(t.IP))) {
            configurationSheet.getRow(1).getCell(1).setCellValue(t.IP);
        }

        System.out.println("Setting DBName to : "+t.dbName);
        if(!(configurationSheet.getRow(2).getCell(1).getStringCellValue().equals(t.dbName))) {
            configurationSheet.getRow(2).getCell(1).setCellValue(t.dbName);
        }

        System.out.println("Setting userName to : "+t.userName);
        if(!(configurationSheet.getRow(3).getCell(1).getStringCellValue().equals(t.userName))) {
            configurationSheet.getRow(3).getCell(1).setCellValue(t.userName);
        }

        System.out.println("Setting Password as  "+"****");
        if(!(configurationSheet.getRow(4).getCell(1).getStringCellValue().equals(t.passWord))) {
            configurationSheet.getRow(4).getCell(1).setCellValue(t.passWord);
        }

        Cell  cell = configurationSheet.getRow(6).getCell(1);
        System.out.println("Setting Value of Row Count to 1");
        cell.setCellValue(6);


        // Third sheet, row 1: columns 3 and 6 are forced to "DBC", and columns 4 and 7 receive the
        // parsed table name.
        XSSFSheet tableSheet = wb.getSheetAt(2);
        System.out.println("Setting Value of Database ");
        if(!(tableSheet.getRow(1).getCell(3).getStringCellValue().equals("DBC"))) {
            tableSheet.getRow(1).getCell(3).setCellValue("DBC");
        }
        if(!(tableSheet.getRow(1).getCell(4).getStringCellValue().equals(t.tableName))) {
            tableSheet.getRow(1).getCell(4).setCellValue(t.tableName);
        }

        if(!(tableSheet.getRow(1).getCell(6).getStringCellValue().equals("DBC"))) {
            tableSheet.getRow(1).getCell(6).setCellValue("DBC");
        }
        System.out.println("Setting Value of Table in Excel Sheet ");
        if(!(tableSheet.getRow(1).getCell(7).getStringCellValue().equals(t.tableName))) {
            tableSheet.getRow(1).getCell(7).setCellValue(t.tableName);
        }

        fsIP.close();
        // Opening this stream truncates the workbook file, so its contents depend on the write
        // below completing.
        FileOutputStream output_file =new FileOutputStream(new File("Input Parameter Files/Test Automation Framework Metadata.xlsm"));

        try {
            wb.write(output_file);
        } finally {
            output_file.close();
            wb.close();
        }

    }

}
