/*
 * Shows a promotional web page for one entry in a WebView and, when the entry has a video, a
 * button that toggles a VideoView. onCreate splits the "msg" extra on commas and takes the host
 * prefix k_html from the seventh field, adding a suffix chosen by the second field, then
 * setupWebView loads the page built from it. The vv_check flag is shared by the play button, the
 * completion listener and onKeyDown, so the back key first closes a showing video and only then
 * finishes the activity. Progress dialogs from func_opt open when a page or video starts and close
 * on page finish, error or video preparation.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;

public class PR_view extends Activity {
    String URL;
    String[] mlist_arr;
    WebView mWeb;
    String k_html;
    RelativeLayout rlay;
    VideoView vv;
    Button bt_play;
    HttpURLConnection conn = null;
    MediaController mediaController;
    /**
     * Set to 1 by play_video while the VideoView is shown, and back to 0 when it is stopped or
     * playback completes; the button and the back key branch on it.
     */
    int vv_check = 0;
    ProgressDialog progressDialog;
    int file_size = 0;
    long backKeyClick = 0;
    long backKeyClickTime;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pr_view);
        rlay = (RelativeLayout) findViewById(R.id.RelativeLayout02);
        vv = (VideoView) findViewById(R.id.VideoView01);
        mediaController = new MediaController(this);
        mediaController.setAnchorView(vv);
        bt_play = (Button) findViewById(R.id.bt_play);

        Intent i = new Intent(getIntent());
        String mlist = i.getStringExtra("msg");
        // The "msg" extra must be present and hold at least eight comma-separated fields, since
        // indexes 1, 2, 6 and 7 are read below.
        mlist_arr = mlist.split(",");

        // An eighth field other than "0" reveals the video panel and titles it with the third
        // field.
        if (!mlist_arr[7].equals("0")) {
            rlay.setVisibility(View.VISIBLE);
            TextView media_txt = (TextView) findViewById(R.id.media_txt);
            media_txt.setText(mlist_arr[2]+" 홍보영상");
        }

        k_html = mlist_arr[6];
        // Only these five codes add a suffix; any other second field leaves k_html as the bare
        // seventh field. A second field "kid" and a seventh field "abc" give "abc-kids".
        if (mlist_arr[1].equals("etc")) {
            k_html = mlist_arr[6] + "-etc";
        } else if (mlist_arr[1].equals("kid")) {
            k_html = mlist_arr[6] + "-kids";
        } else if (mlist_arr[1].equals("edu")) {
            k_html = mlist_arr[6] + "-edu";
        } else if (mlist_arr[1].equals("cpn")) {
            k_html = mlist_arr[6] + "-cpn";
        } else if (mlist_arr[1].equals("chu")) {
            k_html = mlist_arr[6] + "-chu";
        }

        URL = "http://" + k_html + ".vendor.example/notification/edu_info/m_view.php";
        setupWebView();
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final PR_view pr_view = this;
        // Page alert and confirm calls are shown as native dialogs. Returning true tells the
        // WebView the dialog is handled here, so the JsResult must be confirmed or cancelled for
        // the page script to go on.
        mWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                // The alert cannot be cancelled, so OK, which confirms the result, is the only way
                // to close it.
                AlertDialog.Builder b = new AlertDialog.Builder(pr_view);
                b.setMessage(message).setPositiveButton(
                        android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                result.confirm();
                            }
                        }).setCancelable(false).create().show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url,
                                       String message, final JsResult result) {
                new AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton("취소",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.cancel();
                                    }
                                }).create().show();
                return true;
            }
        });

        // A press while the video is showing stops and hides it and restores the play icon;
        // otherwise it starts playback.
        bt_play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (vv_check == 1) {
                    bt_play.setBackgroundResource(R.drawable.media_play);
                    vv.stopPlayback();
                    vv.setVisibility(View.GONE);
                    vv_check = 0;
                } else {
                    play_video();
                }
            }
        });


    }

    public void play_video() {
        vv_check = 1;
        vv.setMediaController(mediaController);
        // The video path is fixed on the k_html host, so entries that share a host play the same
        // 1.mp4.
        vv.setVideoURI(Uri.parse("http://" + k_html + ".vendor.example/EduLife_file/1.mp4"));
        vv.requestFocus();
        vv.setVisibility(View.VISIBLE);
        bt_play.setBackgroundResource(R.drawable.media_stop);
        // The dialog opened here is closed by the error listener or the prepared listener below,
        // whichever fires.
        func_opt.pdialog_on(this, "잠시만 기다려주세요.");

        vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                func_opt.pdialog_off();
                // Returning false lets the VideoView's default error handling run, which also
                // calls the completion listener and so resets the button and the flag.
                return false;
            }
        });

        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                func_opt.pdialog_off();
                try {
                    // Waits one second on the thread that delivers this callback before playback
                    // starts.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    System.out.println("InterruptedException 예외 발생");
                }
                vv.start();
            }
        });

        // Puts the activity back into the same stopped state as a button press, so the next press
        // plays again.
        vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                bt_play.setBackgroundResource(R.drawable.media_play);
                vv.stopPlayback();
                vv.setVisibility(View.GONE);
                vv_check = 0;
            }
        });

    }

    private void setupWebView() {
        mWeb = (WebView) findViewById(R.id.web_pr);

        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.getSettings().setDomStorageEnabled(true);
        mWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        mWeb.getSettings().setBuiltInZoomControls(true);
        mWeb.getSettings().setSupportZoom(true);
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Pages matching the town pattern load without the progress dialog.
                if (!url.matches(".*http://town.11st.co.kr/town.*"))
                    func_opt.pdialog_on(PR_view.this, "잠시만 기다려주세요.");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 11st town links open in an external app
                if (url.matches(".*town.11st.co.kr.*")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    view.loadUrl(url); // let the webclient load the page
                }
                // Returning true in both branches means the WebView never follows a link by
                // itself: matching links go to whatever app handles ACTION_VIEW, and all others
                // are loaded into this view.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The dialog opened in onPageStarted is closed before the load is refused.
                func_opt.pdialog_off();
                handler.cancel(); // Refuse pages with invalid SSL certificates
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                func_opt.pdialog_off();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // Any load error shows a toast and closes the dialog; the page is not reloaded.
                Toast.makeText(PR_view.this, "연결 상태가 불안정 합니다. \n 다시 시도해 주세요.", 100).show();
                func_opt.pdialog_off();

            }
        });

        mWeb.loadUrl(URL);
    }

    public String myDecoder(String s) {
        // Stays null if the UTF-8 charset is reported unsupported, so callers must handle a null
        // result.
        String result = null;
        try {
            result = URLDecoder.decode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            System.out.println("UnsupportedEncodingException 예외 발생");
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bln = true;

        // Back while the video is showing only stops the video and consumes the key by returning
        // true; the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && vv_check == 1) {
            bt_play.setBackgroundResource(R.drawable.media_play);
            vv.stopPlayback();
            vv.setVisibility(View.GONE);
            vv_check = 0;
        } else {
            // Otherwise back finishes the activity, and every key, back included, is still passed
            // to the superclass for its return value.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
            bln = super.onKeyDown(keyCode, event);
        }
        return bln;
    }


}
