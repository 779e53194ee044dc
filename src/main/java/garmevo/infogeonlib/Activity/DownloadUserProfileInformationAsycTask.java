/*
 * Fetches the user profile from the web service on a background thread and copies its fields into
 * the "infogeon" preferences. It also starts DownloadImageService for the home images, then brings
 * the local user-group table in line with the groups in the response. getUserData sets the shared
 * preferences, editor and database handler fields before it starts the task. Profile storage and
 * group sync fail separately: a group error leaves the committed profile in place, but a profile
 * error skips the group step. Unlike the taxonomy download, no completion broadcast is sent.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadUserProfileInformationAsycTask {
	
	SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
	InfogeonDatabaseHandler infogeonDatabaseHandler;
	
	public void getUserData(final Context context,
    		final String cookies,final String header){
		sharedPreferences = context.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
		editSharedPreferences = sharedPreferences.edit();
		infogeonDatabaseHandler = new InfogeonDatabaseHandler(context);

             new AsyncTask<Void, Integer, String>() {

                 @Override
                 protected String doInBackground(Void... arg0) {
                     String response = "";
                     try {
                         response = WebServiceUtil.callWebServicesUserProfile(cookies, header);
                         // The status comes from a static field set by the call above. Any code
                         // other than 200 returns "" before anything is stored or any group is
                         // touched.
                         if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                            // These puts stay pending in the editor until the single commit below;
                            // if any later step in this block throws, none of them are saved.
                            editSharedPreferences.putString("user_pic", JSONUtil.parseJSONResponse(response, "user_pic"));
                            editSharedPreferences.putString("first_name",JSONUtil.parseJSONUserProfile(response, "user_attributes", "first_name"));
                            editSharedPreferences.putString("last_name",JSONUtil.parseJSONUserProfile(response, "user_attributes", "last_name"));
                            editSharedPreferences.putString("email_id",JSONUtil.parseJSONUserProfile(response, "user_attributes", "email_id"));
                            editSharedPreferences.putString("attribute_name",JSONUtil.parseJSONUserProfile(response, "user_attributes", "attribute_name"));
                            editSharedPreferences.putString("attribute_value",JSONUtil.parseJSONUserProfile(response, "user_attributes", "attribute_value"));
                            editSharedPreferences.putString("attribute_option",JSONUtil.parseJSONUserProfile(response, "user_attributes", "attribute_option"));
                            editSharedPreferences.putString("cmid",JSONUtil.parseJSONUserProfile(response, "user_attributes", "cmid"));
                            editSharedPreferences.putString("cm_name",JSONUtil.parseJSONUserProfile(response, "user_attributes", "cm_name"));
                            editSharedPreferences.putString("role",JSONUtil.parseJSONUserProfile(response, "user_attributes", "role"));
                            editSharedPreferences.putString("content",JSONUtil.parseJSONUserProfile(response, "user_attributes", "content"));
                            editSharedPreferences.putString("reporting",JSONUtil.parseJSONUserProfile(response, "user_attributes", "reporting"));
                            editSharedPreferences.putString("leads",JSONUtil.parseJSONUserProfile(response, "user_attributes", "leads"));
                             // "values" is the plain concatenation of the content, reporting and
                             // leads attributes with no separator; for example "1", "0" and "1"
                             // give "101".
                             String values=JSONUtil.parseJSONUserProfile(response, "user_attributes", "content")+JSONUtil.parseJSONUserProfile(response, "user_attributes", "reporting")+JSONUtil.parseJSONUserProfile(response, "user_attributes", "leads");
                             editSharedPreferences.putString("values",values);
                             String homeImage = JSONUtil.parseJSONResponse(response, "home_image");
                             editSharedPreferences.putString("home_image", homeImage);
                             String homeImages = JSONUtil.parseJSONResponse(response, "home_images");
                             editSharedPreferences.putString("home_images", homeImages);
                             // The image service starts before the commit, so it still runs even
                             // if the insights parse below throws and the profile edits are
                             // dropped.
                             Intent intent = new Intent(context, DownloadImageService.class);
                             intent.putExtra("homeImages", homeImages);
                             context.startService(intent);
                             String insightsFlag = JSONUtil.parseJSONResponse(response, "garmevo_insights");
                             String insightsUrl = JSONUtil.parseJSONResponse(response, "garmevo_insights_url");
                             // Integer.parseInt throws NumberFormatException on a non-numeric or
                             // null flag. The outer catch then returns "" and skips both the
                             // commit and the group sync.
                             editSharedPreferences.putInt("garmevo_insights", Integer.parseInt(insightsFlag));
                             editSharedPreferences.putString("garmevo_insights_url", insightsUrl);
                             editSharedPreferences.commit();
                         } else {
                             return "";
                         }
                         // user groups
                         try{
                             List<String> userGroupIds = new ArrayList<String>();
                             // The local group ids are read before the insert and passed to
                             // insertUserGroupData along with the parsed groups.
                             List<Integer> existingData = infogeonDatabaseHandler.getExistingUserGroupGIDData();
                             List<UserGroupBean> userGroupBeans = JSONUtil.parseJSONUserProfileGroupData(response,"user_groups");
                             // The group array is parsed a second time here instead of reusing
                             // userGroupBeans; both parses read the same response.
                             infogeonDatabaseHandler.insertUserGroupData(JSONUtil.parseJSONUserProfileGroupData(response,"user_groups"),existingData);
                             for (UserGroupBean userGroupBean: userGroupBeans) {
                                 userGroupIds.add(String.valueOf(userGroupBean.getGid()));
                             }
                             // Pruning runs only when the response carries at least one group, so
                             // an empty or missing group list keeps every local group. Otherwise
                             // each local group whose gid is absent from the response is deleted:
                             // with received gids 3 and 5 and local 3, 4 and 5, only 4 is removed.
                             // Ids are compared as strings.
                             if (userGroupIds.size() > 0) {
                                 // Reads the local groups with argument -1; only the gid of each
                                 // returned entry is used.
                                 List<UserGroupBean> existingUserGroups = infogeonDatabaseHandler.getUserGroupData(-1);
                                 for (UserGroupBean userGroup: existingUserGroups) {
                                     if (!userGroupIds.contains(String.valueOf(userGroup.getGid()))) {
                                         infogeonDatabaseHandler.deleteUserGroupData(String.valueOf(userGroup.getGid()));
                                     }
                                 }
                             }
                         }
                         catch (Exception e){
                             e.printStackTrace();
                         }

                     } catch (Exception e) {
                         e.printStackTrace();
                         return "";
                     }
                     return response;
                 }


         }.execute(null, null, null);
    }

}
