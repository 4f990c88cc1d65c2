/*
 * Shows one entry's web page inside a WebView fragment. The entry's description, passed in the
 * arguments, is cleaned into a URL, and a link containing ".pdf" is loaded through an embedded
 * document viewer. The fragment's progress dialog is shown before the first load, shown again on
 * each link the user follows, and closed when a page finishes or the view is destroyed.
 */
package gov.pelrovik.com.boesl;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

public class PdfView extends Fragment {

    List<String> item_list;
    private String title;
    private int submenu_id;

    private ProgressDialog pd;

    public PdfView() {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.no_list_fragment, container, false);

        item_list = new ArrayList<String>();
        item_list.add(getArguments().get("description").toString());
        item_list.add(getArguments().get("symptom").toString());
        item_list.add(getArguments().get("todo").toString());

        // strip markup and whitespace so the description can be used as a URL
        String details = Html.fromHtml(item_list.get(0)).toString().replaceAll("\\<.*?>","").replaceAll("\\s","");

        WebView web = rootView.findViewById(R.id.details_webView);

        pd = new ProgressDialog(rootView.getContext());
        pd.setMessage(rootView.getContext().getString(R.string.loading));
        pd.show();

        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new MyWebViewClient());

        // PDFs are shown through the Google Docs viewer
        if(details.contains(".pdf")||details.contains(".PDF"))
            web.loadUrl("https://docs.google.com/gview?embedded=true&url=" + details);
        else
            web.loadUrl(details);


        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Closes the dialog in case the view goes away before any page finishes.
        pd.dismiss();
        super.onDestroyView();
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links load inside this same WebView rather than in another app. Returning true tells
            // the WebView that the load was handled here.
            view.loadUrl(url);
            if (!pd.isShowing()) {
                pd.show();
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The isShowing guard keeps pages that finish more than once, such as after redirects,
            // from dismissing the dialog twice.
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
    }
}
