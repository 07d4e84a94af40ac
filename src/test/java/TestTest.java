/*
 * Runs the program's entry point end to end against a fresh copy of the workbook. Each test first
 * copies the workbook from the project base folder into the working folder, then calls Test.main
 * with a diff file path and inspects the copy. One test expects the added lines under the
 * testBteq.txt header to fill the config and table sheets, ignoring the other.txt section and
 * removed lines. The other expects a missing path to raise IOException and leave the workbook
 * bytes untouched.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/** Runs the job as the program does, in surefire's working folder, on a copy of the shipped workbook. */
public class TestTest {
    private static final String WORKBOOK = "Input Parameter Files/Test Automation Framework Metadata.xlsm";

    private static void copyWorkbook() throws IOException {
        Files.createDirectories(Paths.get("Input Parameter Files"));
        // The basedir property holds the project root, and REPLACE_EXISTING resets a copy left by
        // an earlier test, so test order does not matter.
        Files.copy(Paths.get(System.getProperty("basedir"), WORKBOOK), Paths.get(WORKBOOK),
                StandardCopyOption.REPLACE_EXISTING);
    }

    @org.junit.Test
    public void writesTheBteqSectionsParametersIntoTheWorkbook() throws Exception {
        copyWorkbook();
        Files.write(Paths.get("result.txt"), String.join("\n",
                "diff --git a/other.txt b/other.txt",
                "+.LOGON 127.0.0.9/other,nope",
                "diff --git a/testBteq.txt b/testBteq.txt",
                "--- a/testBteq.txt",
                "+++ b/testBteq.txt",
                "-.LOGON 127.0.0.2/old,gone",
                "+.LOGON 127.0.0.1/dbc,secret;",
                "+DATABASE sales;",
                "+UPDATE sales.orders SET qty = 2;").getBytes(StandardCharsets.UTF_8));

        Test.main(new String[] {"result.txt"});

        try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(new File(WORKBOOK)))) {
            // Column 1 of rows 1 to 4 is expected to hold, in turn, the host, database, user and
            // password taken from the LOGON and DATABASE lines.
            XSSFSheet config = wb.getSheetAt(1);
            assertEquals("127.0.0.1", config.getRow(1).getCell(1).getStringCellValue());
            assertEquals("sales", config.getRow(2).getCell(1).getStringCellValue());
            assertEquals("dbc", config.getRow(3).getCell(1).getStringCellValue());
            assertEquals("secret", config.getRow(4).getCell(1).getStringCellValue());
            assertEquals(6, config.getRow(6).getCell(1).getNumericCellValue(), 0);
            XSSFSheet tables = wb.getSheetAt(2);
            assertEquals("DBC", tables.getRow(1).getCell(3).getStringCellValue());
            assertEquals("orders", tables.getRow(1).getCell(4).getStringCellValue());
            assertEquals("DBC", tables.getRow(1).getCell(6).getStringCellValue());
            assertEquals("orders", tables.getRow(1).getCell(7).getStringCellValue());
        }
    }

    @org.junit.Test
    public void leavesTheWorkbookUnchangedWhenTheDiffCannotBeRead() throws Exception {
        copyWorkbook();
        byte[] before = Files.readAllBytes(Paths.get(WORKBOOK));
        try {
            Test.main(new String[] {"missing.txt"});
            // fail throws AssertionError, which the IOException catch below does not swallow.
            fail("expected an IOException");
        } catch (IOException expected) {
            // Comparing raw bytes also catches a rewrite that keeps the same cell values.
            assertArrayEquals(before, Files.readAllBytes(Paths.get(WORKBOOK)));
        }
    }
}
