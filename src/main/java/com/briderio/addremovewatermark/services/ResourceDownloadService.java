/*
 * Downloads a fixed set of font files into the app's fonts directory when started with
 * resourceType "1", and reports progress through a PendingIntent passed in the starting intent.
 * onHandleIntent first sends code 3 with RESULT "service-started", then runs downloadFonts, then
 * sends code 1 on success or code 2 with no intent if an IOException occurs. downloadFonts pairs
 * the i-th id from getDownloadIds with getFontFileName(i + 1), so both tables must keep the same
 * order and length. IntentService runs onHandleIntent on its worker thread, so the blocking
 * network and file work stays off the main thread.
 */
package com.briderio.addremovewatermark.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;

import com.briderio.addremovewatermark.utilities.AppUtilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ResourceDownloadService extends IntentService {

    /**
     * IntentService uses this name for its worker thread.
     */
    public ResourceDownloadService() {
        super(ResourceDownloadService.class.getName());
    }

    /**
     * Maps a 1-based font number to a base file name; 1 gives "Fancy" and 23 gives "Elegant". Any
     * other number gives an empty name, so the saved path would end in just ".ttf".
     */
    private String getFontFileName(int id)
    {
        switch (id) {
            case 1: return "Fancy";
            case 2: return "Fantasy";
            case 3: return "Ford_Script";
            case 4: return "Gemelli";
            case 5: return "Learning";
            case 6: return "MrBedFort";
            case 7: return "Original Shadow";
            case 8: return "Original";
            case 9: return "Out_Of_Ink";
            case 10: return "Paper_Cut";
            case 11: return "Powdeworks";
            case 12: return "Quantfh";
            case 13: return "Roman";
            case 14: return "Rough_Script";
            case 15: return "Space";
            case 16: return "Ancient_Paper";
            case 17: return "Arabella";
            case 18: return "Blackout";
            case 19: return "Cartoon";
            case 20: return "Caviar_Dreams";
            case 21: return "Daniel";
            case 22: return "Dr_PHD";
            case 23: return "Elegant";
        }
        return "";
    }

    // Resource type "1" stands for the font files
    private ArrayList<String> getDownloadIds(String resourceType){
        // Any resource type other than "1" leaves this list empty.
        ArrayList<String> ids = new ArrayList<>();
        // The 23 ids are added in the same order as the numbering in getFontFileName: index 0
        // pairs with number 1, index 22 with number 23.
        if(resourceType.equals("1")) {
            ids.add("1WhJnRPwtmTkQJorHonbQsHf14Xmk9dVE");//Fancy
            ids.add("1vf8ZpG7mTD2flkXA3QkIIKMVRf_CaoAN");//Fantasy
            ids.add("1y4lgosu1Ju5qTs1vvdxHZuEd5zMhxA0Z");//Ford Script
            ids.add("12dTcfOZvBi5vuUmQ6WMP3Q7Ld2vjtnew");//Gemelli
            ids.add("1gWtRcyLIJqJW-Fp4-x3fjCJCL1sx6z52");//Learning
            ids.add("1qJx0R0YyLZyN-apsk9L6NEgJ6nyI1Rmt");//MrBedFort
            ids.add("1nbUdMSCrRpWPio6FSaHg971AsLHVzzGe");//Original Shadow
            ids.add("1832UwVhwjChiAzFZkGjts6zCGIAch4Xm");//Original
            ids.add("1-OmE-zBxMOpYxGG1RCtPqofDJVjf8dy4");//Out Of Ink
            ids.add("13iFu_lgnYFE1-NeouKeOVSTZKqJexGjd");//Paper_Cut
            ids.add("1PD3l_rVmuF7oXT1IF9qQgobwhpuLZ-k1");//Powdeworks
            ids.add("1Q1TuaujAIw40M6v1UDO1nCTaav0Ljnl5");//Quantfh
            ids.add("15ixIawXvOqjcBZJNdjCNNs_O4rw7FXRS");//Roman
            ids.add("1OBl4fWrmmzxgPbxJCoRjhCQSKsAlETj3");//Rough_Script
            ids.add("1ZXbRvfnM6gOKdFhw1zVriY9V8msxY5kk");//Space
            ids.add("1smOj-7gXfpldP5EFnPSmKvajM6YvLFEv");//Ancient_Paper
            ids.add("1AwzIXXkxtSYUJ_i7jGiuNQCfw8E0YyTe");//Arabella
            ids.add("1XXyhyaa1dW1WU9mrbgN3pXVsGOsQ9Waq");//Blackout
            ids.add("1sgGXuN5zW4Oc5tGFk9CSON4TKkjP0ifX");//Cartoon
            ids.add("1NZQE99xColhus7N08oIpsyFGWMmb35VQ");//Caviar_Dreams
            ids.add("1p6cUKbGVOfklJ7cfiGGkIzr2EUusHtyR");//Daniel
            ids.add("1Aq9N9UYQIvWYzZnAc1ZSSgmlSgDquAOA");//Dr_PHD
            ids.add("1NBf-DLnwJZC8b2dtDzxFy76In_foHelx");//Elegant
        }
        return ids;
    }

    /**
     * An IOException on any font ends the loop: files already written stay, and later fonts are
     * not attempted.
     */
    private void downloadFonts() throws IOException {
        ArrayList<String> fontIds = getDownloadIds("1");
        for(int i = 0; i < fontIds.size(); ++i) {
            // Index i uses number i + 1; for example, i = 0 resolves to <fonts
            // directory>/Fancy.ttf.
            String path = new File(AppUtilities.getFontsDirectory(this) + File.separator + getFontFileName((i+1)) + ".ttf").getAbsolutePath();
            // The id at index i is substituted into the query of the download URL.
            String url = String.format("https://drive.google.com/uc?export=download&id=%s", fontIds.get(i));
            URL downloadUrl = new URL(url);
            URLConnection connection = downloadUrl.openConnection();
            connection.connect();

            // download the file; both streams are closed, also when a read or write fails.
            // An existing file at this path is truncated and overwritten.
            try (InputStream input = new BufferedInputStream(connection.getInputStream());
                 OutputStream output = new FileOutputStream(path)) {

                // Copies in chunks of up to 1024 bytes; read returns -1 only at end of stream.
                byte data[] = new byte[1024];
                int count;

                // count can be less than 1024 on the last read, so only the first count bytes of
                // the buffer are written.
                while ((count = input.read(data)) != -1) {

                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The caller must put a PendingIntent under "pending_result", because send is called on it
        // without a null check.
        PendingIntent pendingResult = intent.getParcelableExtra("pending_result");
        // The incoming intent is reused as the fill-in intent for every report, with RESULT
        // overwritten at each step.
        intent.putExtra("RESULT", "service-started");
        try {
            // Code 3 signals the start and is sent before the resource type is checked.
            pendingResult.send(this, 3, intent);
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }

        // With no resourceType extra, or a value other than "1", only the start signal is sent.
        if(intent.hasExtra("resourceType")){
            if(intent.getStringExtra("resourceType").equals("1")){
                try{
                    downloadFonts();
                    intent.putExtra("RESULT", "download-success");
                    try {
                        // Code 1 carries RESULT "download-success" in the reused intent.
                        pendingResult.send(this, 1, intent);
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
                catch (IOException ioe){
                    ioe.printStackTrace();
                    try {
                        // Code 2 is sent with a null intent, so the receiver gets no RESULT extra
                        // for a failure.
                        pendingResult.send(this, 2, null);
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }
}
