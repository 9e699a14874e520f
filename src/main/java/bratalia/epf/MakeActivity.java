/*
 * Lets a user pick a type, a class and a student, then either go on to the picture upload screen
 * with a story or send a message to a class. On each resume, the three spinners get placeholder
 * lists from resources. A class-list request then fills the class spinner through
 * GetMakeClassList_HaveNet, which stores the raw response under StudentInfo in shared preferences,
 * and picking a class rebuilds the student spinner from that stored response. Spinner positions
 * and the story are kept in the same preferences so the form can be restored on return, and they
 * are removed when the screen is left by its arrow or destroyed. Input errors show an alert
 * dialog, while load failures show a toast and close the screen.
 */
package bratalia.epf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import bratalia.epf.AsyncTask.MakeClassListAsyncTask;
import bratalia.epf.AsyncTask.MessageSendAsyncTask;
import bratalia.epf.Common.Country;
import bratalia.epf.Common.Storage;
import bratalia.epf.VO.StudentList;
import bratalia.epf.fragment.Loading_fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeActivity extends AppCompatActivity {
    private static final String TAG = "MakeActivity";
    private static final String PREFERENCES_NAME = "preferences"; //暫存名稱
    /**
     * Shared by SpinnerClassAdd, onResume, StudentSpinnerList and GetMakeClassList_HaveNet: it
     * holds the raw StudentInfo response and the saved selection keys.
     */
    private SharedPreferences TemPorary;//暫存功能設定

    private ImageView Arrow_img; //回上頁_圖片
    private Button Button_btn; //下一頁_按鈕

    private Spinner SpinnerType; //類型清單
    private Spinner SpinnerClass; //班級清單
    private Spinner SpinnerStudent; //學員清單
    private EditText MakeMessage; //製作留言
    private EditText MakeNarrative; //製作故事
    /**
     * A spinner position, not an item id; 0 is the placeholder row, which every check treats as
     * nothing chosen.
     */
    private int TypeKind; //Type類別數字
    /**
     * Set only when a real row is picked, and read later for its selected item, so it stays null
     * until the first real choice.
     */
    private AdapterView TypeInfo; //Type項目資訊
    private int ClassKind; //Class類別數字
    /**
     * MessageSend checks this for null, because no class may have been picked yet.
     */
    private AdapterView ClassInfo; //Class項目資訊
    private int StudentKind; //Student類別數字
    private AdapterView StudentInfo; //Student項目資訊
    /**
     * Class names already added to the class spinner, sized to the total entry count so the
     * de-duplicating loop can never index past its end.
     */
    private String[] ClassItme; //班級清單名稱

    /**
     * Created once per activity instance and reused on every resume.
     */
    private Loading_fragment loading_fragment = Loading_fragment.newInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make);
        getSupportActionBar().hide();

        SpinnerType = (Spinner) findViewById(R.id.make_spinnerType);
        SpinnerClass = (Spinner) findViewById(R.id.make_spinnerClass);
        SpinnerStudent = (Spinner) findViewById(R.id.make_spinnerStudent);
        MakeMessage = (EditText) findViewById(R.id.make_message);
        MakeNarrative = (EditText) findViewById(R.id.make_narrative);

        //暫存功能設定
        TemPorary = this.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        // Must run after the views above are found, since it attaches listeners to SpinnerType,
        // SpinnerClass and SpinnerStudent directly.
        findView();
    }

    private void findView() {
        Arrow_img = (ImageView) findViewById(R.id.make_arrow_image); //回上頁
        Button_btn = (Button) findViewById(R.id.button); //下一頁

        //回上頁_圖片
        Arrow_img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Navigation happens on press rather than release, and returning true keeps
                    // the rest of the gesture so ACTION_UP can clear the tint.
                    case MotionEvent.ACTION_DOWN://---------------點下---------------
                        //回上頁
                        Arrow_img.setColorFilter(0xe5000000);
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtras(bundle);
                        MakeActivity.this.startActivity(intent); //開啟APP

                        //清空暫存資料
                        TemPorary.edit()
                                .remove("TypeKind")
                                .remove("ClassKind")
                                .remove("StudentKind")
                                .remove("MakeSendType")
                                .remove("MakeSendClassID")
                                .remove("MakeSendStudentID")
                                .remove("MakeSendStudentName")
                                .remove("MakeSendNarrative")
                                .remove("ChangeListID")
                                .apply(); //移除暫存檔案
                        MakeActivity.this.finish();//結束APP
                        return true;

                    case MotionEvent.ACTION_UP: //---------------點放---------------
                    case MotionEvent.ACTION_CANCEL://---------------點出---------------
                        Arrow_img.setColorFilter(null);
                        break;
                }
                return false;
            }
        });
        //選單監聽器_Type
        SpinnerType.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int i, long id) {
                if (i > 0) {
                    TypeInfo = parent;
                    TypeKind = i; //系統會從選單最上項0開始
                    // Positions 1 and 2 need a student and a story, position 3 needs only a class
                    // and a message; position 0 leaves the views as they were.
                    switch (i) {
                        case 1:
                            SpinnerStudent.setVisibility(View.VISIBLE);
                            MakeNarrative.setVisibility(View.VISIBLE);
                            MakeMessage.setVisibility(View.GONE);

                            break;
                        case 2:
                            SpinnerStudent.setVisibility(View.VISIBLE);
                            MakeNarrative.setVisibility(View.VISIBLE);
                            MakeMessage.setVisibility(View.GONE);

                            break;
                        case 3:
                            SpinnerStudent.setVisibility(View.GONE);
                            MakeNarrative.setVisibility(View.GONE);
                            MakeMessage.setVisibility(View.VISIBLE);

                            break;
                    }
                } else {
                    TypeKind = 0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });
        //選單監聽器_Class
        SpinnerClass.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int i, long id) {
                if (i > 0) {
                    ClassKind = i; //系統會從選單最上項0開始
                    ClassInfo = parent;

                    // Each real class choice rebuilds the student spinner for that class from the
                    // stored response.
                    StudentSpinnerList();

                } else {
                    ClassKind = 0;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });
        //選單監聽器_Student
        SpinnerStudent.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int i, long id) {
                if (i > 0) {
                    StudentKind = i; //系統會從選單最上項0開始
                    StudentInfo = parent;

                } else {
                    StudentKind = 0;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });
        //下一頁_按鈕
        Button_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // The action fires on press, and the darker text color is undone on ACTION_UP
                    // or ACTION_CANCEL.
                    case MotionEvent.ACTION_DOWN://---------------點下---------------
                        Button_btn.setTextColor(getApplication().getResources().getColor(R.color.black_eighty));
                        //上傳資料
                        if (TypeKind > 0) {
                            // Ids come from MakeTypeList, where each item's id is its position as
                            // text, so id "1" is position 1 and matches TypeKind.
                            String typeId = ((Country) TypeInfo.getSelectedItem()).getId(); //讀取類別
                            switch (typeId) {
                                case "1":
                                    SpinnerClassAdd("Album");
                                    break;
                                case "2":
                                    SpinnerClassAdd("Artwork");
                                    break;
                                case "3":
                                    MessageSend();
                                    break;
                            }

                        } else {
                            Error_alert(R.string.type_error);
                        }

                        return true;

                    case MotionEvent.ACTION_UP: //---------------點放---------------
                    case MotionEvent.ACTION_CANCEL://---------------點出---------------
                        Button_btn.setTextColor(getApplication().getResources().getColor(R.color.black));
                        break;
                }
                return false;
            }
        });
    }

    //判定ClassAdd
    public void SpinnerClassAdd(String Type) {
        // Checks run in the order class, student, story, and only the first missing one raises an
        // alert.
        if (ClassKind > 0) {
            if (StudentKind > 0) {
                Country selectedClass = (Country) ClassInfo.getSelectedItem();//讀取類別
                Country selectedStudent = (Country) StudentInfo.getSelectedItem();//讀取學員
                String getNarrative = MakeNarrative.getText().toString();
                //尚未輸入故事則顯示警告視窗，反之開啟APP
                if (getNarrative.equals("")) {
                    Error_alert(R.string.narrative_error);
                } else {
                    //把資料備份至暫存
                    TemPorary.edit().putInt("TypeKind", TypeKind).putInt("ClassKind", ClassKind).putInt("StudentKind", StudentKind).putString("MakeSendType", Type).putString("MakeSendClassID", selectedClass.getId()).putString("MakeSendStudentID", selectedStudent.getId()).putString("MakeSendStudentName", selectedStudent.getName()).putString("MakeSendNarrative", getNarrative).apply();//製作故事時產生的資料

                    //下一頁
                    Intent intent = new Intent(getApplicationContext(), UploadPictureActivity.class);
                    // The saved positions let onResume and StudentSpinnerList restore this form
                    // when the user comes back, since this activity is not finished here; the
                    // bundle adds no extras.
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    MakeActivity.this.startActivity(intent); //開啟APP
                }
            } else {
                Error_alert(R.string.student_error);
            }
        } else {
            Error_alert(R.string.class_error);
        }
    }

    //送出留言
    public void MessageSend() {
        //尚未選擇過班級則顯示警告視窗
        if (ClassInfo == null) {
            Error_alert(R.string.class_error);
            return;
        }
        Country selectedClass = (Country) ClassInfo.getSelectedItem(); //讀取類別
        String getMessage = MakeMessage.getText().toString();

        // Id "0" marks the placeholder row, both in the resource list and in the first row added
        // by GetMakeClassList_HaveNet.
        if (!selectedClass.getId().equals("0")) {
            if (getMessage.equals("")) {
                Error_alert(R.string.message_error); //尚未輸入留言則顯示警告視窗
            } else {
                // Length counts UTF-16 chars, so 250 Chinese characters pass and 251 raise the
                // alert.
                if (getMessage.length() > 250) {
                    Error_alert(R.string.message_maxtexr_error); //字數超過250則顯示警告視窗
                } else {
                    // Sends the class id from the response, not the spinner position.
                    new MessageSendAsyncTask(this, selectedClass.getId(), getMessage).execute();
                }
            }
        } else {
            Error_alert(R.string.class_error); //未選擇班級則顯示警告視窗
        }

    }

    //讀取班級裡的學員
    public void StudentSpinnerList() {
        // ClassInfo is set before the Class listener calls this, so it is non-null here.
        Country selectedClass = (Country) ClassInfo.getSelectedItem(); //讀取類別
        // Storage.studentList gets the same rows as the adapter minus the placeholder, so a
        // student at spinner position 2 is index 1 in the list.
        Storage.studentList.clear();
        try {
            // If parsing throws, the screen closes as a failed class list load.
            JSONObject jsonObject = new JSONObject(TemPorary.getString("StudentInfo", ""));
            // Expected shape: result is an array of groups, each with a class array whose entries
            // hold a Class object with id and a Student object with id and first_name.
            String student = jsonObject.getString("result");
            JSONArray studentArray = new JSONArray(student);

            String StudentName;
            String StudentID;
            boolean checked = false;
            ArrayAdapter<Country> adapter = new ArrayAdapter<>(this, R.layout.spinner_style);

            adapter.add(new Country("0", getString(R.string.make_student)));//製作學員

            // The all-students row carries the class id as its id, so choosing it targets the
            // whole class.
            adapter.add(new Country(selectedClass.getId(), getString(R.string.all_student)));//所有學員
            Storage.studentList.add(new StudentList(selectedClass.getId(), getString(R.string.all_student), checked));//所有學員

            for (int i = 0; i < studentArray.length(); i++) {
                String classStudents = studentArray.getJSONObject(i).getString("class");
                JSONArray classStudentArray = new JSONArray(classStudents);
                for (int j = 0; j < classStudentArray.length(); j++) {
                    String studentClassID = classStudentArray.getJSONObject(j).getJSONObject("Class").getString("id");
                    StudentID = classStudentArray.getJSONObject(j).getJSONObject("Student").getString("id");
                    StudentName = classStudentArray.getJSONObject(j).getJSONObject("Student").getString("first_name");

                    // Only entries whose class id matches the chosen class are kept, in response
                    // order.
                    if (selectedClass.getId().equals(studentClassID)) {
                        adapter.add(new Country(StudentID, StudentName));
                        Storage.studentList.add(new StudentList(StudentID, StudentName, checked));
                    }
                }
            }
            SpinnerStudent.setAdapter(adapter);

            // The saved student position belongs to the saved class only.
            if (TemPorary.getInt("StudentKind", 0) > 0 && ClassKind == TemPorary.getInt("ClassKind", 0)) {
                SpinnerStudent.setSelection(TemPorary.getInt("StudentKind", 0));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            GetMakeClassListError();
        }
    }

    //讀取班級及學員連線
    public void GetMakeClassList() {
        if (Storage.networkConnected(this)) {
            // Shown before the task starts so GetMakeClassList_HaveNet has a dialog to dismiss.
            loading_fragment.show(getSupportFragmentManager(), "progressDialog");
            if (loading_fragment == null) {
                loading_fragment = (Loading_fragment) getSupportFragmentManager().findFragmentByTag("progressDialog");
            }
            new MakeClassListAsyncTask(this).execute();
        } else {
            // Without a network no request is made, and the spinners keep their resource
            // placeholder lists.
            Error_alert(R.string.msg_error);
        }
    }

    //讀取班級及學員_連線失敗
    public void GetMakeClassListError() {

        // A toast, as the screen closes at once and a dialog would go with it.
        Storage.showToast(this, R.string.msg_error);
        finish();
    }

    //Type資料
    public void MakeTypeList() {
        ArrayAdapter<Country> adapter = new ArrayAdapter<>(this, R.layout.spinner_style);
        String[] Type = getResources().getStringArray(R.array.spn_list);

        for (int i = 0; i < Type.length; i++) {
            adapter.add(new Country(String.valueOf(i), Type[i]));
        }
        SpinnerType.setAdapter(adapter);
    }

    //Class資料
    public void MakeClassList() {
        ArrayAdapter<Country> adapter = new ArrayAdapter<>(this, R.layout.spinner_style);
        String[] Class = getResources().getStringArray(R.array.class_list);
        for (int i = 0; i < Class.length; i++) {
            adapter.add(new Country(String.valueOf(i), Class[i]));
        }
        SpinnerClass.setAdapter(adapter);
    }

    //Student資料
    public void MakeStudentList() {
        ArrayAdapter<Country> adapter = new ArrayAdapter<>(this, R.layout.spinner_style);
        String[] Student = getResources().getStringArray(R.array.student_list);
        for (int i = 0; i < Student.length; i++) {
            adapter.add(new Country(String.valueOf(i), Student[i]));
        }
        SpinnerStudent.setAdapter(adapter);
    }

    //選擇班級
    @SuppressLint("ResourceAsColor")
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void GetMakeClassList_HaveNet(String result) {
        // The loading dialog shown by GetMakeClassList stays up until the class list is here.
        loading_fragment.dismissAllowingStateLoss();
        //備份至暫存
        TemPorary.edit().putString("StudentInfo", result).apply();

        // The raw response is stored before parsing, so StudentSpinnerList later reads exactly
        // what this method parsed.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
            String classList = jsonObject.getString("result");
            JSONArray classListArray = new JSONArray(classList);

            // A first pass counts every class entry to size ClassItme; the second pass reuses
            // classCount as the write index.
            int classCount = 0;
            ArrayAdapter<Country> adapter = new ArrayAdapter<>(this, R.layout.spinner_style);
            //讀取班級數
            for (int i = 0; i < classListArray.length(); i++) {
                String classEntries = classListArray.getJSONObject(i).getString("class");
                JSONArray classEntryArray = new JSONArray(classEntries);
                for (int j = 0; j < classEntryArray.length(); j++) {
                    classCount++;
                }
            }
            ClassItme = new String[classCount];
            adapter.add(new Country("0", getString(R.string.make_class)));//製作班級
            classCount = 0;
            //讀取班級
            for (int i = 0; i < classListArray.length(); i++) {
                String classEntries = classListArray.getJSONObject(i).getString("class");
                JSONArray classEntryArray = new JSONArray(classEntries);

                for (int j = 0; j < classEntryArray.length(); j++) {
                    String Class = classEntryArray.getJSONObject(j).getJSONObject("Class").getString("class");
                    String ClassID = classEntryArray.getJSONObject(j).getJSONObject("Class").getString("id");

                    //與前一個班級名稱相同則略過
                    if (classCount > 0) {
                        if (!ClassItme[classCount - 1].equals(Class)) {
                            ClassItme[classCount] = Class;
                            adapter.add(new Country(ClassID, ClassItme[classCount]));
                            classCount++;
                        }
                    } else {
                        ClassItme[classCount] = Class;
                        adapter.add(new Country(ClassID, ClassItme[classCount]));
                        classCount++;
                    }
                }
            }

            SpinnerClass.setAdapter(adapter);

            // Restores by position, so it relies on the response keeping its order; the new
            // selection reaches the Class listener, which rebuilds the students and restores the
            // saved student.
            if (TemPorary.getInt("ClassKind", 0) > 0) {
                SpinnerClass.setSelection(TemPorary.getInt("ClassKind", 0));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            GetMakeClassListError();
        }
    }


    //錯誤訊息顯示框
    private void Error_alert(int Error_msg) {
        // The button's listener is empty, so pressing it only closes the dialog.
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.error)
                .setMessage(Error_msg)
                .setPositiveButton(R.string.text_btYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .show();
    }

    //按下系統回上頁鍵時
    @Override
    public void onBackPressed() {
        //回主頁
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        // Unlike the arrow, no preferences are cleared here; onDestroy removes the saved form once
        // finish takes effect.
        startActivity(intent);
        MakeActivity.this.finish();//結束APP
    }

    /////////////////////////////////////////////////////////////
    //執行生命週期
    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "當Activity變得可見時調用該函數。");
    }

    //執行生命週期
    @Override
    protected void onResume() {
        super.onResume();

        // Each resume resets all three spinners to resource placeholder lists, dropping any shown
        // selection until the class response arrives.
        MakeTypeList();
        MakeClassList();
        MakeStudentList();
        //讀取班級清單及讀取學員清單
        GetMakeClassList();
        // Restores only when all three positions exist, which SpinnerClassAdd writes together;
        // class and student positions come back later, during response handling.
        if (TemPorary.getInt("TypeKind", 0) > 0 && TemPorary.getInt("ClassKind", 0) > 0 && TemPorary.getInt("StudentKind", 0) > 0) {
            //顯示上次製作作品的資料
            SpinnerType.setSelection(TemPorary.getInt("TypeKind", 0));
            MakeNarrative.setText(TemPorary.getString("MakeSendNarrative", ""));
        }

        Log.e(TAG, "當Activity開始準備與用戶交互時調用該方法，即把保存的資料拿回來使用。");
    }

    //執行生命週期
    @Override
    protected void onPause() {
        super.onPause();
        // Nothing is saved on pause; form state is written only by SpinnerClassAdd.
        Log.e(TAG, "當系統即將啟動另外一個Activity之前調用該方法，即把需要保存的資料保存。");
    }

    //執行生命週期
    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "當前Activity變得不可見時調用該方法。");
    }

    //執行生命週期
    @Override
    protected void onDestroy() {
        super.onDestroy();

        //清空暫存資料
        TemPorary.edit()
                .remove("TypeKind")
                .remove("ClassKind")
                .remove("StudentKind")
                .remove("MakeSendType")
                .remove("MakeSendClassID")
                .remove("MakeSendStudentID")
                .remove("MakeSendStudentName")
                .remove("MakeSendNarrative")
                .apply();

        Log.e(TAG, "當前Activity被銷毀之前將會調用該方法，即通常都拿來把onCreate()時的資料做釋放的動作。");
    }

    //執行生命週期
    @Override
    protected void onRestart() {
        super.onRestart();
        // onStart and onResume follow, so a restarted screen reloads its lists and sends a new
        // class-list request.
        Log.e(TAG, "當一個Activity再次啟動之前將會調用該方法。");
    }
}
