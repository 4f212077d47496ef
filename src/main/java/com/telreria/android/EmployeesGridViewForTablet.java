/*
 * Tablet screen that shows employees in a grid. The grid is built from three parallel string lists
 * in the intent extras: names, image paths and employee numbers. Tapping a cell hides the keyboard
 * and opens LoginDialogFragment, passing the employee's name, image path and number plus the
 * company id from LoginPreferences. Up navigation follows the same fromLogoutKey rule as
 * EmployeeLogin and sets MainLoginScreen.selectCompanyText on both paths.
 */
package com.telreria.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

public class EmployeesGridViewForTablet extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private GridView employeeGrid;
    private ArrayList<Employee> employees;
    private String companyId;
    /**
     * Static, so every instance shares this value and each onCreate overwrites it.
     */
    public static String loginEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employees_grid_view_for_tablet);
        AppConstants.setupActionBar(getSupportActionBar(), "Login",true, false, true);

        employeeGrid = (GridView) findViewById(R.id.employeeGridView);
        employees = new ArrayList<>();

        Bundle extras = getIntent().getExtras();
        loginEmail = extras.getString(LoginWithEmail.userHashKey);

        ArrayList<String> nameList = extras.getStringArrayList(AppConstants.employeesNameListKey);
        ArrayList<String> imagePathList = extras.getStringArrayList(AppConstants.employeesImagePathListKey);
        ArrayList<String> employeeEmailList = extras.getStringArrayList(AppConstants.employeesEmailListKey);
        LoginPreferences session = new LoginPreferences(this.getApplicationContext());
        // The company id comes from the saved session here, not from the intent extras.
        companyId = session.getCompanyKey();
        // The lists are parallel: index i of each describes one employee. imagePathList and
        // employeeEmailList must be at least as long as nameList, or get throws.
        for (int i = 0; i < nameList.size(); i++) {
            Employee employee = new Employee(nameList.get(i), imagePathList.get(i), employeeEmailList.get(i));
            employees.add(employee);
        }

        EmployeeGridAdapter adapter = new EmployeeGridAdapter(this, employees);
        employeeGrid.setAdapter(adapter);
        employeeGrid.setOnItemClickListener(this);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Bundle bundle = getIntent().getExtras();
            // With fromLogoutKey set, the screen starts MainLoginScreen with the company id and
            // finishes. Otherwise it goes back through the superclass.
            if (bundle.getBoolean(AppConstants.fromLogoutKey)) {
                Intent intent = new Intent(this, MainLoginScreen.class);
                intent.putExtra(AppConstants.companyNameKey, companyId);
                MainLoginScreen.selectCompanyText = true;
                startActivity(intent);
                finish();
            } else {
                MainLoginScreen.selectCompanyText = true;
                super.onBackPressed();
            }
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        View focusedView = this.getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        LoginDialogFragment loginDialog = new LoginDialogFragment();

        // Pass the selected employee and the company to the dialog.
        Bundle args = new Bundle();
        args.putString(AppConstants.selectedEmployeeNameKey, employees.get(position).getName());
        args.putString(AppConstants.selectedEmployeeImagePathKey, employees.get(position).getImageUrl());
        args.putString(AppConstants.companyNameKey, companyId);
        // The employee number goes under the email key, the same key the dialog reads.
        args.putString(AppConstants.selectedEmployeeEmailKey, employees.get(position).getEmployeeNumber());
        loginDialog.setArguments(args);
        loginDialog.show(getFragmentManager(), "loginDialogForTablet");

    }

}
