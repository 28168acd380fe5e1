/*
 * Collects the second registration step: a service class, a service type, a province/city/district
 * address and a coverage district, plus a contact name. onCreate fills the two option lists from
 * string arrays and parses the bundled city.json asset into provinceList. getEvent routes clicks,
 * and the address callback stores selectedProvince, selectedCity and selectedCounty and rebuilds
 * the coverage choices from that city's districts. save validates everything, posts it with the
 * token and, on code "1", writes two preferences and opens either the main tabs or a success
 * screen, depending on the "flag" extra.
 */
package com.app.redshirt.activity.user;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.b.a_2;
import com.a.a.d.d;
import com.a.a.f.b_2;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.redshirt.ApiUrls;
import com.app.redshirt.R;
import com.app.redshirt.activity.base.BaseActivity;
import com.app.redshirt.activity.common.MainTabActivity;
import com.app.redshirt.model.common.City;
import com.app.redshirt.model.common.Country;
import com.app.redshirt.model.common.Province;
import com.app.redshirt.model.common.SelectModel;
import com.app.redshirt.utils.OtherUtils;
import com.app.redshirt.utils.SharedPreferencesUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.utils.http.HBXHttpClient;
import com.app.redshirt.utils.http.HBXHttpCommonCallback;
import com.app.redshirt.utils.http.HBXHttpResponseWithObject;
import com.app.redshirt.views.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.register_two_layout)
public class RegisterTwoActivity extends BaseActivity {

    @ViewInject(R.id.spinner_class)
    private EditText serviceClassEdit;
    @ViewInject(R.id.spinner_type)
    private EditText serviceTypeEdit;
    @ViewInject(R.id.spinner_address)
    private EditText addressEdit;
    @ViewInject(R.id.spinner_address_more)
    private EditText addressMoreEdit;
    @ViewInject(R.id.et_contacts)
    private EditText contactsEdit;
    @ViewInject(R.id.tv_register_2)
    private TextView submitView;
    /**
     * Read from the "flag" extra. After a successful save, "home" leads to MainTabActivity; any
     * other value, null included, leads to RegisterSuccessActivity.
     */
    String sourceFlag;
    /**
     * Only the address callback sets these. save refuses to submit while selectedCounty is empty,
     * which also covers a city whose district list is missing.
     */
    private String selectedProvince,selectedCity,selectedCounty;
    /**
     * Filled once by initCity. The three indexes passed to onOptionsSelect index back into this
     * list and its nested city and district lists.
     */
    private ArrayList<Province> provinceList = new ArrayList<Province>();
    private ArrayList<City> cityList = new ArrayList<City>();
    /**
     * Serves two roles: a scratch list while countyLists is built, and after a selection the
     * chosen city's districts, which seed addressMoreItems.
     */
    private ArrayList<Country> countyList = new ArrayList<Country>();
    /**
     * For each province, a list of City objects that carry only the name. countyLists holds, for
     * each province and each city, that city's districts. districtLists is the per-province
     * scratch list added to countyLists.
     */
    private ArrayList<ArrayList<City>> cityLists = new ArrayList<ArrayList<City>>();
    private ArrayList<ArrayList<ArrayList<Country>>> countyLists = new ArrayList<ArrayList<ArrayList<Country>>>();
    private ArrayList<ArrayList<Country>> districtLists = new ArrayList<ArrayList<Country>>();

    /**
     * Empty until an address is picked, then rebuilt from that city's districts on each pick. save
     * reads addressMoreEdit as coverRegion.
     */
    ArrayList<SelectModel> addressMoreItems = new ArrayList<>();
    ArrayList<SelectModel> serviceClassItems = new ArrayList<>();
    ArrayList<SelectModel> serviceTypeItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceFlag = getIntent().getStringExtra("flag");

        //服务类别
        String[] serviceClassArr = getResources().getStringArray(R.array.service_class_data);
        // Each string-array entry becomes one SelectModel, in array order.
        for (String s:serviceClassArr ){
            serviceClassItems.add(new SelectModel(s));
        }
        //服务类型
        String[] serviceTypeArr = getResources().getStringArray(R.array.service_type_data);
        for (String s:serviceTypeArr ){
            serviceTypeItems.add(new SelectModel(s));
        }
        //初始化城市
        initCity();
    }

    /**
     * One click handler for the back button, the submit text and the four pickable fields,
     * dispatched by view id.
     */
    @Event(value = {R.id.back_left,R.id.tv_register_2,R.id.spinner_address,R.id.spinner_address_more,R.id.spinner_class,R.id.spinner_type},type = View.OnClickListener.class)
    private void getEvent(View view){
        switch(view.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.spinner_class:
                // save later reads the text of serviceClassEdit. This dialog is the field's route
                // to a value.
                CustomProgressDialog.getSelectDialog(context,serviceClassItems,true,serviceClassEdit).show();
                break;
            case R.id.spinner_type:
                CustomProgressDialog.getSelectDialog(context,serviceTypeItems,true,serviceTypeEdit).show();
                break;
            case R.id.spinner_address:
                //条件选择器
                b_2 pvOptions = new a_2(context, new d() {

                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        //返回的分别是三个级别的选中位置
                        selectedProvince = provinceList.get(options1).getProvinceName();
                        // options1 selects the province and option2 selects a city inside that
                        // province's own city list, so both indexes must come from the same
                        // province's lists.
                        selectedCity = provinceList.get(options1).getCity().get(option2).getCityName();
                        ArrayList<Country> districts = provinceList.get(options1).getCity().get(option2).getDistrict();
                        // The district is bounds-checked because a city may have no districts. For
                        // a city with 0 districts and options3 = 0, the test 0 < 0 fails,
                        // selectedCounty becomes "", and save later stops at the service-region
                        // check.
                        selectedCounty = districts != null && options3 >= 0 && options3 < districts.size()
                                ? districts.get(options3).getDistrictName() : "";

                        // Joined with single spaces, e.g. "P C D". With no district the text ends
                        // in "P C " with a trailing space.
                        String tx = selectedProvince + " "
                                + selectedCity + " "
                                + selectedCounty;

                        addressEdit.setText(tx);
                        // A null district list is replaced by an empty list so the loop below runs
                        // zero times instead of failing.
                        countyList = districts != null ? districts : new ArrayList<Country>();
                        // Clearing the old items and the coverage text stops a district from a
                        // previously chosen city from staying selected after the city changes.
                        addressMoreItems.clear();
                        addressMoreEdit.setText("");
                        for (Country country:countyList){
                            SelectModel model = new SelectModel(country.getDistrictName());
                            // Every rebuilt item starts unselected.
                            model.setSel(false);
                            addressMoreItems.add(model);
                        }

                    }
                })

                        .setTitleText("城市选择")
                        .setDividerColor(Color.BLACK)
                        .setTextColorCenter(Color.BLACK)
                        .setContentTextSize(20)
                        .build();
                // Runs on each click of the address field. For every province it builds a
                // city-name list and a parallel list of district copies, so position i/j in
                // cityLists and countyLists matches provinceList.get(i).getCity().get(j).
                for (int i=0;i<provinceList.size();i++){
                    cityList = new ArrayList<>();
                    districtLists = new ArrayList<>();
                    for (int j=0;j<provinceList.get(i).getCity().size();j++){
                        String cityName = provinceList.get(i).getCity().get(j).getCityName();
                        City city = new City();
                        city.setCityName(cityName);
                        cityList.add(city);
                        countyList = new ArrayList<>();
                        // A null or empty district list still gets an empty list in its slot, so
                        // the district lists stay aligned index-for-index with the cities.
                        if (provinceList.get(i).getCity().get(j).getDistrict()!=null&&provinceList.get(i).getCity().get(j).getDistrict().size()!=0){
                            countyList.addAll(provinceList.get(i).getCity().get(j).getDistrict());
                        }
                        districtLists.add(countyList);
                    }
                    cityLists.add(cityList);
                    countyLists.add(districtLists);
                }

                //三级选择器

                pvOptions.setPicker(provinceList, cityLists,countyLists);
                pvOptions.show();
                break;
            case R.id.spinner_address_more:
                CustomProgressDialog.getSelectDialog(context,addressMoreItems,true,addressMoreEdit).show();
                break;
            case R.id.tv_register_2:
                // Disabled before save so a second tap cannot send a duplicate request. Each
                // validation return in save, onSuccess and onError turn it back on.
                submitView.setEnabled(false);
                save();
                break;
        }
    }

    /**
     * 初始化城市
     */
    public void initCity(){
        // Reads city.json line by line into one string; the dropped line breaks do not affect the
        // JSON. The finally block then parses area.province into Province objects appended to
        // provinceList. A read failure shows the network_error toast, yet parsing still runs on
        // whatever text was read.
        AssetManager assetManager = getAssets();
        String city = "city.json";
        JSONObject jsonObject1;
        BufferedReader bf;
        String line;
        StringBuilder result;
        result = new StringBuilder();

        try {
            bf = new BufferedReader(new InputStreamReader(assetManager.open(city)));
            while ((line=bf.readLine()) != null) {
                result.append(line);
            }
            bf.close();
        } catch (IOException e) {
            OtherUtils.showShortToastInAnyThread(activity, R.string.network_error);
        } finally {
            // Runs whether or not reading succeeded, because it sits in finally.
            jsonObject1 = JSONObject.parseObject(result.toString());
            JSONArray jsonArray1 = jsonObject1.getJSONObject("area").getJSONArray("province");
            for (int i = 0; i < jsonArray1.size(); i++) {
                Province province = JSON.parseObject(jsonArray1.getString(i), Province.class);
                provinceList.add(province);
            }
        }

    }

    /**
     * 保存
     */
    public void save(){
        // The contact name is trimmed. The coverage text is sent as shown.
        final String contacts = contactsEdit.getText().toString().trim();
        String coverRegion = addressMoreEdit.getText().toString();
        // Checks run in a fixed order: contact, service class, service type, district, coverage.
        // Only the first failing check shows its toast.
        if(StringUtils.isEmpty(contacts)){
            submitView.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this,"请输入联系人");
            return ;
        }
        final String serviceClass = serviceClassEdit.getText().toString();
        if(StringUtils.isEmpty(serviceClass)){
            submitView.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this,"请选择服务类别");
            return ;
        }
        String serviceType = serviceTypeEdit.getText().toString();
        if(StringUtils.isEmpty(serviceType)){
            submitView.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this,"请选择服务类型");
            return ;
        }
        // The district is checked through selectedCounty, not the address text, so an address
        // chosen for a city without districts is rejected here.
        if(StringUtils.isEmpty(selectedCounty)){
            submitView.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this,"请选择服务地区");
            return ;
        }
        if(StringUtils.isEmpty(coverRegion)){
            submitView.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this,"请选择覆盖范围");
            return ;
        }
        final RequestParams params = new RequestParams(ApiUrls.registerUrl);
        // Connect timeout in milliseconds: 30 * 1000 = 30 seconds.
        params.setConnectTimeout(30 * 1000);

        // serviceSet is always sent as "1".
        params.addBodyParameter("serviceSet","1");
        params.addBodyParameter("serviceClass",serviceClass);
        params.addBodyParameter("serviceType",serviceType);
        params.addBodyParameter("coverRegion",coverRegion);
        // Built in the same "province city county" space-joined format that the address field
        // displays.
        params.addBodyParameter("operaAddress",selectedProvince + " "
                + selectedCity + " "
                + selectedCounty);
        params.addBodyParameter("contacts",contacts);
        params.addBodyParameter("province",selectedProvince);
        params.addBodyParameter("city",selectedCity);
        params.addBodyParameter("county",selectedCounty);
        // token is inherited from BaseActivity and identifies the session to the server.
        params.addBodyParameter("token",token);

        HBXHttpClient.post(ApiUrls.registerUrl, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onStart() {
                // The progress dialog is shown only while the activity is not finishing, so a
                // closing window gets no dialog.
                if(!activity.isFinishing()) {
                    progressDialog.show();
                }
            }
            @Override
            public void onSuccess(String result) {
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    submitView.setEnabled(true);
                    // A code of "1" means success. Any other code shows the server's msg and
                    // leaves the user on this screen.
                    HBXHttpResponseWithObject httpResponse = JSON.parseObject(result, HBXHttpResponseWithObject.class);
                    if("1".equals(httpResponse.getCode())) {
                        // On success, "6" is stored under ssServset and the chosen city under
                        // "city".
                        SharedPreferencesUtils.setSharedPreferences("ssServset","6", context);
                        SharedPreferencesUtils.setSharedPreferences("city",selectedCity,context);
                        if ("home".equals(sourceFlag)){
                            OtherUtils.showShortToastInAnyThread(activity, "设置成功");
                            intent = new Intent();
                            intent.setClass(context, MainTabActivity.class);
                            intent.putExtra("contacts",contacts);
                            startActivity(intent);
                            finish();
                        }else{
                            intent = new Intent();
                            intent.setClass(context, RegisterSuccessActivity.class);
                            intent.putExtra("contacts",contacts);
                            startActivity(intent);
                            finish();
                        }

                    } else {
                        OtherUtils.showShortToastInAnyThread(activity, httpResponse.getMsg());
                    }
                } catch (Exception e) {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    submitView.setEnabled(true);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                submitView.setEnabled(true);
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(activity, R.string.network_out);
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }
            @Override
            public void onFinished() {
                super.onFinished();
            }
        }, true);
    }

}
