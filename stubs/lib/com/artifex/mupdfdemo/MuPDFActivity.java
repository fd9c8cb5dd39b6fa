// Stand-in for MuPDF's viewer activity (com.artifex.mupdfdemo.MuPDFActivity): opens the file named by
// the intent's data Uri and shows, for each page, "page / count" and the page's text, read with iText's
// PdfReader and PdfTextExtractor, in views built in code. Not the library.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.IOException;

public class MuPDFActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(pages);
        setContentView(scroll);
        try {
            PdfReader reader = new PdfReader(getIntent().getData().getPath());
            int count = reader.getNumberOfPages();
            for (int i = 1; i <= count; i++) {
                TextView number = new TextView(this);
                number.setText(i + " / " + count);
                TextView text = new TextView(this);
                text.setText(PdfTextExtractor.getTextFromPage(reader, i));
                pages.addView(number);
                pages.addView(text);
            }
            reader.close();
        } catch (IOException e) {
            TextView error = new TextView(this);
            error.setText(e.toString());
            pages.addView(error);
        }
    }
}
