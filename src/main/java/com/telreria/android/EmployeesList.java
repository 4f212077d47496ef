/*
 * Phone screen listing a company's employees with a search box. The list is built from three
 * parallel string lists in the intent extras, and each keystroke filters the adapter. Tapping an
 * employee locks the screen: typing, further taps and a progress overlay. It then starts
 * EmployeeLogin with the chosen Employee and the company id. onResume calls resetSearch, which
 * undoes that lock and reopens the keyboard when the user comes back. A Volley request queue lives
 * from onCreate to onDestroy.
 */
package com.telreria.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

public class EmployeesList extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public RelativeLayout progressLayout;
    public EditText searchInput;
    public ListView employeesListView;
    public KeyListener searchKeyListener;
    ImageButton clearButton;
    TextView noResultsView;
    EmployeeListAdapter adapter;
    private String companyId;
    private ArrayList<Employee> employees;
    private ImageButton backButton;
    private RequestQueue requestQueue;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employees_list);
        getSupportActionBar().hide();
        requestQueue = Volley.newRequestQueue(this);

        employees = new ArrayList<>();
        employeesListView = (ListView) findViewById(R.id.employees_list);
        searchInput = (EditText) findViewById(R.id.inputSearch);
        clearButton = (ImageButton) findViewById(R.id.closeBtn);
        backButton = (ImageButton) findViewById(R.id.backBtn);
        titleView = (TextView) findViewById(R.id.login_title);
        progressLayout = (RelativeLayout) findViewById(R.id.progressBarBackgroundLayout);
        noResultsView = (TextView) findViewById(R.id.noResult);
        // Borrows the default key listener from a throwaway EditText so that resetSearch can
        // restore typing after onItemClick sets the field's listener to null.
        searchKeyListener = new EditText(getApplicationContext()).getKeyListener();

        Bundle extras = getIntent().getExtras();
        ArrayList<String> nameList = extras.getStringArrayList(AppConstants.employeesNameListKey);
        ArrayList<String> imagePathList = extras.getStringArrayList(AppConstants.employeesImagePathListKey);
        ArrayList<String> employeeEmailList = extras.getStringArrayList(AppConstants.employeesEmailListKey);
        // Unlike the tablet grid, this screen takes the company id from the intent rather than the
        // session.
        companyId = extras.getString(AppConstants.companyNameKey);

        // Parallel lists: entry i of each list forms one Employee. The image and number lists must
        // be at least as long as the name list.
        for (int i = 0; i < nameList.size(); i++) {
            Employee employee = new Employee(nameList.get(i), imagePathList.get(i), employeeEmailList.get(i));
            employees.add(employee);
        }

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText also fires afterTextChanged, which repeats the empty filter and hides
                // the button.
                searchInput.setText("");
                adapter.getFilter().filter("");
                clearButton.setVisibility(View.GONE);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        adapter = new EmployeeListAdapter(EmployeesList.this, R.layout.employee_list_item, employees);
        employeesListView.setAdapter(adapter);
        employeesListView.setTextFilterEnabled(true);
        adapter.addAll(employees);

        employeesListView.setOnItemClickListener(this);
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setCursorVisible(true);
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!searchInput.getText().toString().equals("")) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                Log.w("currenttext", searchInput.getText().toString());
                // The no-results label stays hidden for an empty query or when countMatching finds
                // at least one match. For example, a query with zero matches shows it. The count
                // is taken directly because the filter call below does its work asynchronously.
                if (adapter.countMatching(s.toString()) > 0 || s.toString().equals("")) {
                    noResultsView.setVisibility(View.INVISIBLE);
                } else {
                    noResultsView.setVisibility(View.VISIBLE);
                }
                adapter.getFilter().filter(s.toString());
            }
        });


        employeesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Once a scroll starts, the keyboard and cursor are hidden so they do not cover
                // the list.
                if (scrollState != SCROLL_STATE_IDLE) {
                    View focusedView = getCurrentFocus();
                    if (focusedView != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                        searchInput.setCursorVisible(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                searchInput.setCursorVisible(false);
                return false;
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs on the first start and on every return from EmployeeLogin, so this always
        // clears the lock left by onItemClick.
        searchInput.setCursorVisible(true);
        resetSearch();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row comes from the adapter, not from the employees list, so the position matches the
        // filtered rows shown.
        Employee selectedEmployeeItem = (Employee) parent.getAdapter().getItem(position);
        View focusedView = this.getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        progressLayout.setVisibility(View.VISIBLE);
        // Removing the key listener blocks typing, and removing the click listener blocks a second
        // tap, until resetSearch restores both.
        searchInput.setKeyListener(null);
        employeesListView.setOnItemClickListener(null);
        Intent intent = new Intent(this, EmployeeLogin.class);
        intent.putExtra(AppConstants.selectedEmployeeKey, selectedEmployeeItem);
        intent.putExtra(AppConstants.companyNameKey, companyId);
        startActivity(intent);
        // Clearing the text after startActivity still triggers the watcher, which resets the
        // filter for when the user returns.
        searchInput.setText("");

    }

    /**
     * Restores typing and item clicks, hides the progress overlay, and focuses the search box. The
     * keyboard is requested 200 ms later so the focus has settled first.
     */
    public void resetSearch() {
        searchInput.setKeyListener(searchKeyListener);
        employeesListView.setOnItemClickListener(EmployeesList.this);
        progressLayout.setVisibility(View.INVISIBLE);
        searchInput.requestFocus();
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(searchInput, 0);
            }
        }, 200);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue created in onCreate along with the activity.
        requestQueue.stop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is a static assignment, so it still holds after super.onBackPressed finishes
        // this activity.
        MainLoginScreen.selectCompanyText = true;
    }

}
