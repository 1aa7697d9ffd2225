/*
 * Controller for the import screen, which switches between a loading area and a list of importable
 * items. The constructor injects the layout, then creates a ClientImportLoadingView and adds its
 * view into the loading container, so the loading view exists as soon as this object does.
 * importstart, importing and importend forward to the loading view's waiting, animated and
 * connected states, in that order. parserJSON turns one JSON record into an Activation for the
 * list.
 */
package com.obdera.med.phone.app.extra;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obdera.classroom.cwarepackage.activate.Activation;
import com.obdera.med.phone.R;
import com.obdera.med.phone.course.activate.ActivationAdapter;

import org.json.JSONException;
import org.json.JSONObject;

@InjectLayout(value = R.layout.client_import_layout)
public class ClientImportView extends AnnotationManager {

    @InjectView(R.id.import_ll)
    private LinearLayout loading;
    @InjectView(R.id.import_list_view)
    private ListView importListview;
    public ClientImportLoadingView loadingView;

    /**
     * Order matters: mContext is only set by inject, and addView needs the injected loading field,
     * so loadingView cannot be built before inject.
     */
    public ClientImportView(Context context) {
        super(context);
        this.inject(context);
        loadingView = new ClientImportLoadingView(mContext);
        loading.addView(loadingView.getView());
    }

    @Override
    protected boolean isForActivityContentView() {
        return false;
    }

    public void setLoadingVisble() {
        visble(loading);
    }

    public void setLoadingGone() {
        gone(loading);
    }

    public void setListVisble() {
        visble(importListview);
    }

    public void setListGone() {
        gone(importListview);
    }

    public void importstart() {
        loadingView.setLoadingBefore();
    }

    public void importing() {
        loadingView.showLoadingBar();
    }

    public void importend() {
        loadingView.hiddenLoadingBar();
    }

    /**
     * Shows the list before attaching the adapter; the loading area's visibility is left
     * unchanged.
     */
    public void setAdapter(ActivationAdapter adapter) {
        setListVisble();
        importListview.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener lisntener) {
        importListview.setOnItemClickListener(lisntener);
    }

    /**
     * All four keys are required. On a missing key or bad JSON, the error is logged and the partly
     * filled Activation is still returned rather than null. For example,
     * {"CWareID":"7","VideoID":"9","CwareName":"B","VideoName":"A"} yields cwId 7, videoId 9, name
     * "A B" and status 4.
     */
    public Activation parserJSON(String json) {
        Activation activation = null;

        try {
            activation = new Activation();
            JSONObject jo = new JSONObject(json);
            String CWareID = jo.getString("CWareID");
            String VideoID = jo.getString("VideoID");
            String CwareName = jo.getString("CwareName");
            String VideoName = jo.getString("VideoName");
            activation.setCwId(CWareID);
            activation.setVideoId(VideoID);
            activation.setName(VideoName + " " + CwareName);
            activation.setStatus(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return activation;
    }

}
