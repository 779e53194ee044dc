/*
 * Downloads pulse-check questions in the background and saves them locally.
 * getPulseCheckQuestionsData prepares shared preferences and the database handler, then an
 * AsyncTask calls the web service with the entity id stored under "pulse_check_question". When the
 * status code is "200", the response is parsed as an assigned-question list and as a
 * created-question list, and each list is inserted along with the GUIDs already in the database.
 * The stored entity id is then updated so the next call sends the newest id.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.List;

public class DownloadPulseCheckQuestionsAsycTask {
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    public void getPulseCheckQuestionsData(Context context, final String auth_cookie, final String authToken){
        // These fields are assigned on every call and read later by the background task.
        sharedPreferences = context.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(context);
        new AsyncTask<Void, Integer, String>(){
            @Override
            protected String doInBackground(Void... params) {
                String response = "";
                try {
                    System.out.println("Entity id??"+sharedPreferences.getInt("pulse_check_question",0));
                    // The saved entity id is sent, or 0 when none is stored yet, as on a first
                    // run.
                    String result = WebServiceUtil.callWebServicePulseCheckQuestion(auth_cookie, authToken, sharedPreferences.getInt("pulse_check_question",0));
                // The status is read from a static field of WebServiceUtil rather than from the
                // result.
                if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                    // The server response is only returned when the request succeeded
                    response = result;
                    if (JSONUtil.parseJSONAssignedQuestionList(response)!=null) {
                        List<String> assignedGUIDS = infogeonDatabaseHandler.getPulseCheckAssignedQuestionGuids();
                        infogeonDatabaseHandler.insertPulseCheckAssignedQuestions(JSONUtil.parseJSONAssignedQuestionList(response).getList(), assignedGUIDS);
                        if (JSONUtil.parseJSONAssignedQuestionList(response).getEntityId() > 0){
                            // Any positive assigned-list id overwrites the stored id, even a lower
                            // one.
                            editSharedPreferences.putInt("pulse_check_question",JSONUtil.parseJSONAssignedQuestionList(response).getEntityId()).commit();
                        }
                    }
                    if (JSONUtil.parseJSONCreatedQuestionList(response)!=null) {
                        List<String> createdGUIDS = infogeonDatabaseHandler.getPulseCheckQuestionGuids();
                        infogeonDatabaseHandler.insertPulseCheckQuestionData(JSONUtil.parseJSONCreatedQuestionList(response).getList(), createdGUIDS);
                        if (JSONUtil.parseJSONCreatedQuestionList(response).getEntityId() > 0){
                            // A created-list id replaces the stored one only if larger: with 12
                            // stored, 9 leaves 12 and 15 stores 15.
                            if (JSONUtil.parseJSONCreatedQuestionList(response).getEntityId()>sharedPreferences.getInt("pulse_check_question",0)) {
                                editSharedPreferences.putInt("pulse_check_question", JSONUtil.parseJSONCreatedQuestionList(response).getEntityId()).commit();
                            }
                        }
                    }
                }
            }catch(Exception e){
                // Failures are only printed, so the stored id and the data written so far stay as
                // they are.
                e.printStackTrace();
            }
            return response;
        }
    }.execute(null, null, null);
}
}
