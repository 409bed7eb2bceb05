/*
 * Talks to a SOAP service through ksoap2 to list downloadable keyboard themes and to fetch URL
 * lists by category and subcategory. fetchOnlineThemes sends the same name request twice and pairs
 * the two answers by index into display names and file keys. It skips themes whose folder already
 * exists under the theme directory and builds preview and zip URLs from serviceHost. Both fetch
 * methods block on the network, and a transport error or SOAP fault leaves them with an empty
 * result.
 */
package com.seltetra.keyboard.language.online;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import com.seltetra.keyboard.language.gujaratikeyboard.KeyboardSettings;

@TargetApi(9)
public class ThemeWebService {

    /** Base address of the theme and dictionary SOAP service and of the theme files. */
    public static String serviceHost = "http://service.example";

    // A theme counts as installed when a folder sharing its first three letters exists
    @SuppressLint("DefaultLocale")
    private boolean isThemeInstalled(String themeName) {
        boolean installed = false;
        String folderName = themeName.toLowerCase();
        File extractedThemeDir = new File(KeyboardSettings.themeDirectory);
        try {
            // listFiles returns null when the directory is missing or unreadable; the outer catch
            // then skips the rename, and the check below uses the name exactly as passed in.
            for (File file : extractedThemeDir.listFiles()) {
                try {
                    // Worked case: key "Blue" becomes "blue" with prefix "blu", and a folder
                    // "blueocean" replaces folderName. The last matching folder in listing order
                    // wins, and with no match the lowercased name itself is checked.
                    if (file.getName().startsWith(folderName.substring(0, Math.min(3, folderName.length())))) {

                        folderName = file.getName();
                    }
                } catch (Exception e) {
                    folderName = file.getName();
                }

            }
            themeName = folderName;
        } catch (Exception e) {
        }
        // Built by plain concatenation, so the theme directory string needs a trailing separator
        // for this path to point inside it.
        File extractedThemePath = new File(KeyboardSettings.themeDirectory + themeName);
        if (extractedThemePath.isDirectory() && extractedThemePath.exists()) {

            installed = true;
        }
        return installed;
    }

    @TargetApi(9)
    public ArrayList<OnlineDictionary> fetchOnlineThemes(Activity activity) {

        activity.getPackageManager();
        ArrayList<OnlineDictionary> onlineThemes = new ArrayList<OnlineDictionary>();

        // With useApply set, the calling thread's StrictMode restrictions, network access
        // included, are lifted for the blocking calls below.
        if (KeyboardSettings.useApply) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        SoapObject request = new SoapObject("ns_keyboardo",
                "get_name_as_asked");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        PropertyInfo packageParam = new PropertyInfo();
        packageParam.setName("packagename");
        packageParam.setValue("com.kkapps.seltetra");// hard coded..
        request.addProperty(packageParam);
        envelope.setOutputSoapObject(request);
        // dotNet makes ksoap2 encode the request the way ASP.NET .asmx services expect.
        envelope.dotNet = true;
        HttpTransportSE androidHttpTransport = new HttpTransportSE(
                serviceHost + "/keyboardo/ws_keyboardo.asmx?WSDL");
        // Transport errors are only logged; with no reply, reading the response below throws
        // NullPointerException and the names become an empty array.
        try {
            androidHttpTransport
                    .call("ns_keyboardo/get_name_as_asked",
                            envelope);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        SoapObject response = null;
        String[] themeNames;
        try {
            response = (SoapObject) envelope.getResponse();
            // The string form of each property becomes one display name, in reply order.
            themeNames = new String[response.getPropertyCount()];
            for (int i = 0; i < response.getPropertyCount(); i++) {
                themeNames[i] = response.getProperty(i).toString();
            }
        } catch (SoapFault e) {
            themeNames = new String[0];
        } catch (NullPointerException e) {
            Log.e("main", "null pointer " + e);
            themeNames = new String[0];
        }

        // A second call sends the same request; its answers are used as keys for file names and
        // the installed check, matched to the first answers by index.
        SoapObject keysRequest = new SoapObject("ns_keyboardo",
                "get_name_as_asked");
        SoapSerializationEnvelope keysEnvelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        PropertyInfo keysPackageParam = new PropertyInfo();
        keysPackageParam.setName("packagename");
        keysPackageParam.setValue("com.kkapps.seltetra");// hard coded..
        keysRequest.addProperty(keysPackageParam);
        keysEnvelope.setOutputSoapObject(keysRequest);
        keysEnvelope.dotNet = true;
        HttpTransportSE keysHttpTransport = new HttpTransportSE(
                serviceHost + "/keyboardo/ws_keyboardo.asmx?WSDL");
        String[] themeKeys;
        try {
            keysHttpTransport
                    .call("ns_keyboardo/get_name_as_asked",
                            keysEnvelope);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        SoapObject keysResponse = null;
        try {
            keysResponse = (SoapObject) keysEnvelope.getResponse();
            themeKeys = new String[keysResponse.getPropertyCount()];
            for (int i = 0; i < keysResponse.getPropertyCount(); i++) {
                themeKeys[i] = keysResponse.getProperty(i).toString();
            }
        } catch (SoapFault e) {
            themeKeys = new String[0];
        } catch (NullPointerException e) {
            Log.e("main", "null pointer " + e);
            themeKeys = new String[0];
        }
        // Names and keys are paired by position: key i gives serviceHost/keyboardo/themes/key.png
        // and key.zip, labelled with name i. If the second reply has more items than the first,
        // the index error is caught and the list keeps the themes added so far.
        try {
            for (int i = 0; i < themeKeys.length; i++) {

                if (!isThemeInstalled(themeKeys[i])) {
                    onlineThemes
                            .add(new OnlineDictionary(
                                    themeNames[i],
                                    serviceHost + "/keyboardo/themes/"
                                            + themeKeys[i] + ".png",
                                    serviceHost + "/keyboardo/themes/"
                                            + themeKeys[i] + ".zip"));
                }

            }
        } catch (Exception e) {
        }


        return onlineThemes;
    }

    /**
     * Asks get_url_as_asked in the ns_keyboarddictionary namespace, at a different path on
     * serviceHost, for the URLs of one category and subcategory. Any failure while reading the
     * reply, including one caused by a transport error, yields an empty array.
     */
    @TargetApi(9)
    public String[] fetchThemeUrls(String category, String subcategory) {

        if (KeyboardSettings.useApply) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        SoapObject request = new SoapObject("ns_keyboarddictionary",
                "get_url_as_asked");
        SoapSerializationEnvelope envelope =
                new SoapSerializationEnvelope(SoapEnvelope.VER11);
        PropertyInfo param = new PropertyInfo();
        param.setName("category");
        param.setValue(category);
        request.addProperty(param);

        param = new PropertyInfo();
        param.setName("subcategory");
        param.setValue(subcategory);
        request.addProperty(param);

        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;

        HttpTransportSE androidHttpTransport = new HttpTransportSE(
                serviceHost + "/ws_keyboarddictionary.asmx?WSDL");
        try {
            androidHttpTransport.call(
                    "ns_keyboarddictionary/get_url_as_asked", envelope);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        SoapObject response = null;
        String[] urls;
        try {
            response = (SoapObject) envelope.getResponse();
            urls = new String[response.getPropertyCount()];
            for (int i = 0; i < response.getPropertyCount(); i++) {
                urls[i] = response.getProperty(i).toString();
            }
        } catch (Exception e) {
            urls = new String[0];
        }


        return urls;
    }
}
