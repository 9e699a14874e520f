/*
 * Lets the user choose students, or a whole class entry, from a grid for one saved item, then
 * writes the choice back to that item. onCreate seeds the current selection from the item at the
 * saved position and builds lists of all student IDs and names. onResume and change_checked attach
 * a fresh adapter whose rows take their checked state from that selection. Check-box listeners
 * edit the shared comma-led strings IsCheckID, IsCheckName, AllStudentID and AllStudentName, and
 * some of those edits rebuild the adapter so every row is redrawn. The send button copies the
 * selection into Storage.imageItemList and returns to ImageContentListActivity.
 */
package bratalia.epf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import bratalia.epf.Common.Storage;
import bratalia.epf.VO.StudentList;

import java.util.List;
import java.util.regex.Pattern;

public class StudentListActivity extends AppCompatActivity
{
    private GridView Student_Grid;
    private ImageView Arrow_img;
    private TextView Send_text;
    /**
     * Private "preferences" file, read once for ChangeListID in onCreate and again for
     * MakeSendClassID on every row bind.
     */
    private SharedPreferences TemPorary;
    private static final String PREFERENCES_NAME = "preferences";
    private static final String TAG = "StudentListActivity";
    /**
     * All four strings are comma-led lists: each entry is preceded by a comma, so ",A,B" holds A
     * and B and "" holds nothing. IsCheck* are the current selection. AllStudent* hold the
     * students from index 1 onward plus any checked later, and they replace the selection when a
     * student is unchecked while the class is selected.
     */
    private String IsCheckID,IsCheckName,AllStudentID="",AllStudentName="";
    private StudentAdapter studentAdapter;
    private int ChangeListID; //要傳送的項目位置

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student);
        //隱藏抬頭功能
        getSupportActionBar().hide();
        //找物件
        Student_Grid=(GridView) findViewById(R.id.student_grid);
        TemPorary=getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        ChangeListID=TemPorary.getInt("ChangeListID",0); //讀取上個頁面要傳送的項目位置
        // The leading comma lets every entry be matched whole as "," + ID (see listed).
        // ChangeListID falls back to 0 when no position was saved.
        IsCheckID=","+Storage.imageItemList.get(ChangeListID).getPersonId(); //默認打勾的狀態顯示
        // Names use the same comma-led form. The send button stores the selection without its
        // leading comma, so a saved personId of "A,B" comes back here as ",A,B".
        IsCheckName=","+Storage.imageItemList.get(ChangeListID).getPersonName(); //取得已打勾的姓名

        //先讀取所有學生的陣列以免被覆蓋
        for(int y=1;y<Storage.studentList.size();y++)
        {
            AllStudentID += "," + Storage.studentList.get(y).getStudent_ID(); //所有學生的學號陣列
            AllStudentName += "," + Storage.studentList.get(y).getStudent_Name();//所有學生的姓名陣列
        }

       // Only wires the two buttons; the grid gets its adapter in onResume.
       findView();
    }

    //找物件
    private void findView()
    {
        //對話畫面的上一頁按鈕
        Arrow_img=(ImageView)findViewById(R.id.student_arrow_image);
        Send_text=(TextView)findViewById(R.id.tvSend); //送出的按鈕
        //上一頁
        Arrow_img.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // The dark tint is cleared on ACTION_UP or ACTION_CANCEL. Navigation
                        // happens on the press itself, and returning true keeps the later events
                        // coming to this listener.
                        Arrow_img.setColorFilter(0xe5000000); //按後變暗
                        Intent LastPage=new Intent(getApplicationContext(),ImageContentListActivity.class); //回到顯示所有訊息的頁面
                        startActivity(LastPage); //開啟新的頁面
                        //傳送完自動刪除這一頁
                        finish();
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        Arrow_img.setColorFilter(null); //恢復原色
                        break;
                }
                // Other actions are not consumed.
                return false;
            }
        });

        //自訂義訊息傳送頁面送出的按鈕
        Send_text.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    // Acts on press, not release. A length above 1 means at least one character
                    // follows the leading comma; "" or a lone "," shows the error dialog instead.
                    case MotionEvent.ACTION_DOWN:
                        //有打任何勾就讓傳回去對話訊息
                        if(IsCheckID.length()>1)
                        {
                            Intent LastPage=new Intent(getApplicationContext(),ImageContentListActivity.class);
                            Bundle From_bundle=new Bundle();
                            LastPage.putExtras(From_bundle);
                            // After this, the item at ChangeListID gets the selection with
                            // substring(1) dropping the leading comma, so ",A,B" is stored as
                            // "A,B".
                            startActivity(LastPage);
                            //把使用者編輯的陣列給更新資料
                            Storage.imageItemList.get(ChangeListID).setPersonId(IsCheckID.substring(1));
                            //把使用者編輯的姓名給更新資料
                            Storage.imageItemList.get(ChangeListID).setPersonName(IsCheckName.substring(1));
                            finish();
                        }//if有打勾
                        else{
                            //沒打勾訊息框
                            new AlertDialog.Builder(StudentListActivity.this)
                                    .setIcon(R.drawable.error) // 設定圖示
                                    .setMessage(R.string.student_error) // 設定文字內容
                                    .setPositiveButton(R.string.text_btYes, new DialogInterface.OnClickListener() { // 設定右側按鈕及其動作
                                        // The button only closes the dialog and leaves the
                                        // selection as it was.
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show(); // 顯示結果
                        }//else沒有打勾
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Caches a row's views. It is stored as the row view's tag, so a recycled row skips the
     * findViewById lookups.
     */
    public class StudentHolder{
        ViewGroup student_list;
        ImageView student_check_img;
        CheckBox student_checkBox;
    }

    /** Whether item is a whole entry of the comma-led list, e.g. "12" in ",7,12" but not in ",123". */
    private static boolean listed(String list, String item) {
        // An empty list becomes ",", which contains no ",x," pattern, so nothing is listed in it.
        return (list + ",").contains("," + item + ",");
    }

    /** The comma-led list without the whole entries equal to item. */
    private static String without(String list, String item) {
        // Pattern.quote makes the item match literally. The lookahead keeps the following comma in
        // place, so ",7,12,7" without "7" gives ",12", while ",77" is left unchanged.
        return list.replaceAll("," + Pattern.quote(item) + "(?=,|$)", "");
    }

    //重新載入學生列表並顯示
    public void change_checked()
    {
        // A new adapter makes the grid rebind every visible row against the current IsCheckID.
        // This is how a class-level change reaches rows other than the one tapped.
        studentAdapter =  new StudentAdapter(this, Storage.studentList);
        Student_Grid.setAdapter(studentAdapter);
    }

    //Adapter
    public class StudentAdapter extends BaseAdapter
    {
        private Context context;
        private LayoutInflater inflater;
        /**
         * Holds the list reference it was given, so getCount and getItem read Storage.studentList
         * directly.
         */
        private List<StudentList> studentcontrollers;

        public StudentAdapter(Context context, List<StudentList> studentcontrollers)
        {
            this.context = context;
            this.studentcontrollers = studentcontrollers;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount()
        {
            return studentcontrollers.size();
        }

        @Override
        public Object getItem(int position)
        {
            return studentcontrollers.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row position serves as the ID.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            StudentHolder studentholder;

            // A null convertView means a fresh row: it is inflated and its holder built once, and
            // recycled rows reuse the tagged holder.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.single_student,parent, false);
                studentholder = new StudentHolder();
                studentholder.student_check_img= (ImageView) convertView.findViewById(R.id.student_check_img);
                studentholder.student_checkBox= (CheckBox) convertView.findViewById(R.id.student_checkBox);
                studentholder.student_list= (ViewGroup) convertView.findViewById(R.id.student_list);
                convertView.setTag(studentholder);
            }else {
                studentholder = (StudentHolder) convertView.getTag();
            }

            // Set on every bind, because a recycled row still carries the text of its previous
            // student.
            studentholder.student_checkBox.setText(studentcontrollers.get(position).getStudent_Name());
            //讀取預先要傳遞的班級
            final String classID=TemPorary.getString("MakeSendClassID",""); //找到該生是否為要傳遞班級的老師

            // The row whose ID equals the saved class ID gets the class icon, and every other row
            // gets the single-member icon.
            if(studentcontrollers.get(position).getStudent_ID().equals(classID))
                studentholder.student_check_img.setBackgroundResource(R.drawable.members_icon);
            else
                studentholder.student_check_img.setBackgroundResource(R.drawable.member_only_icon);


            // The previous row's listener goes first, so setting the checked state below fires
            // nothing.
            studentholder.student_checkBox.setOnCheckedChangeListener(null);
            //目前沒有打勾，也沒有選整個班級
            if(!listed(IsCheckID, studentcontrollers.get(position).getStudent_ID())
                    && !listed(IsCheckID, classID))
            {
                // Reached when the ID is not in the current selection (which starts from the
                // item's saved students) and the class is not selected.
                studentholder.student_checkBox.setChecked(false); //班級預設不打勾
                studentholder.student_checkBox.setTextColor(getApplication().getResources().getColor(R.color.normal_gray)); //文字顏色，不被勾選是灰色
            }
            else if(studentcontrollers.get(position).getStudent_ID().equals(classID))
            {
                // Reached for the class row when either it or the class is listed, which here both
                // mean the class is listed. It is then shown checked in red; the else branch
                // covers the unchecked gray case.
                if(listed(IsCheckID, classID)) //記錄中有這個班級
                {
                    studentholder.student_checkBox.setChecked(true); //有打勾的預設班級
                    studentholder.student_checkBox.setTextColor(getApplication().getResources().getColor(R.color.red));//被預設打勾時固定紅色
                }
                else{
                    studentholder.student_checkBox.setChecked(false); //班級預設不打勾
                    studentholder.student_checkBox.setTextColor(getApplication().getResources().getColor(R.color.normal_gray)); //文字顏色，不被勾選是灰色
                }
            }
            else{
                // Any other row gets here only when it is listed itself or the class is selected.
                // So with ",C" selected, where C is the class, every student row shows checked in
                // green.
                studentholder.student_checkBox.setChecked(true); //預設打勾
                studentholder.student_checkBox.setTextColor(getApplication().getResources().getColor(R.color.green_send));//被預設打勾時固定綠色
            }

            final StudentHolder finalHolder=studentholder;
            studentholder.student_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean checked)
                {
                    if (checked)
                    {
                        if(studentcontrollers.get(position).getStudent_ID().equals(classID))
                        {
                            // Checking the class discards the individual picks, so ",A,B" becomes
                            // ",C". The redraw then shows every student row checked through the
                            // class.
                            IsCheckID =","+(studentcontrollers.get(position).getStudent_ID()); //把這筆資料的id取起來,是老師就不用加入所有學生的陣列
                            IsCheckName=","+(studentcontrollers.get(position).getStudent_Name());
                            finalHolder.student_checkBox.setTextColor(getApplication().getResources().getColor(R.color.red));//打勾後班級顏色會同上半身部字色
                            change_checked(); //重新讀取學生陣列去將班級問題排除掉
                        }
                        else{
                            // A checked student is appended to the selection, and to the
                            // all-student lists when not already there, so a later class-level
                            // uncheck still includes it once.
                            if (!listed(AllStudentID, studentcontrollers.get(position).getStudent_ID())) {
                                AllStudentID +=","+(studentcontrollers.get(position).getStudent_ID());
                                AllStudentName+=","+(studentcontrollers.get(position).getStudent_Name());
                            }
                            finalHolder.student_checkBox.setTextColor(getApplication().getResources().getColor(R.color.green_send)); //打勾後班級顏色會同上半身部字色
                            // Appended at the end, so ",A" plus B gives ",A,B".
                            IsCheckID = IsCheckID+","+(studentcontrollers.get(position).getStudent_ID()); //把這筆資料的id取起來,不是老師就加入的所有學生的陣列
                            IsCheckName=IsCheckName+","+(studentcontrollers.get(position).getStudent_Name());
                        }
                    }
                    else
                    {
                        finalHolder.student_checkBox.setTextColor(getApplication().getResources().getColor(R.color.normal_gray)); //文字顏色，不被勾選是灰色
                        // Removal matches "," + ID as a whole entry, which is the form the adds use.
                        IsCheckID=without(IsCheckID, studentcontrollers.get(position).getStudent_ID()); //同步把沒勾選的資料刪除掉
                        IsCheckName=without(IsCheckName, studentcontrollers.get(position).getStudent_Name()); //同步把未打勾完的姓名陣列刪除掉

                        // A redraw happens only when the unchecked row is the class or the class
                        // is still selected. Unchecking a plain student changes only that row's
                        // colour.
                        if(studentcontrollers.get(position).getStudent_ID().equals(classID) || listed(IsCheckID, classID))
                        {
                            //如果是老師的話就要把所有學生的陣列同步更新
                            if(listed(IsCheckID, classID)) //只記錄班級的狀態
                            {
                                // Worked case: class C, AllStudentID ",A,B,D" and selection ",C".
                                // Unchecking B leaves the selection at ",C", because B was never
                                // in it. AllStudentID becomes ",A,D" and replaces the selection,
                                // which turns the class pick into every other student. B stays out
                                // of AllStudentID until it is checked again.
                                AllStudentID=without(AllStudentID, studentcontrollers.get(position).getStudent_ID());
                                AllStudentName=without(AllStudentName, studentcontrollers.get(position).getStudent_Name());
                                IsCheckID=AllStudentID;
                                IsCheckName=AllStudentName;
                                change_checked();
                            }
                            else
                                change_checked();
                        }
                    }
                }
            });

            return convertView;
        }
    }
    //關閉頁面時套用轉場動畫
    public void finish()
    {
        super.finish();
        // The transition is set right after super.finish. Each exit in this class goes through
        // this override: the back arrow, send and the hardware back key.
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);

    }
    //監聽硬體回上一頁按鈕
    public void onBackPressed()
    {
        // Opens the message list page as a new activity and then finishes, instead of relying on
        // the default back behaviour.
        Intent back = new Intent(getApplicationContext(), ImageContentListActivity.class);
        startActivity(back);
        finish();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Lifecycle callbacks only log here, at error level.
        Log.e(TAG, "當Activity變得可見時調用該函數。");
    }

    @Override
    protected void onResume() {
        super.onResume();

        //重新載入學生列表並顯示
        studentAdapter = new StudentAdapter(StudentListActivity.this, Storage.studentList);
        // A new adapter is created on every resume. Nothing sets the grid's adapter earlier, so
        // the grid is first filled here.
        Student_Grid.setAdapter(studentAdapter);
        Log.e(TAG, "當Activity開始準備與用戶交互時調用該方法，即把保存的資料拿回來使用。");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "當系統即將啟動另外一個Activity之前調用該方法，即把需要保存的資料保存。");
    }
    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "當前Activity變得不可見時調用該方法。");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "當前Activity被銷毀之前將會調用該方法，即通常都拿來把onCreate()時的資料做釋放的動作。");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e(TAG, "當一個Activity再次啟動之前將會調用該方法。");
    }
}
