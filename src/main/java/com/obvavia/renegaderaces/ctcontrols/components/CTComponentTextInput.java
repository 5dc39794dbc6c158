package com.obvavia.renegaderaces.ctcontrols.components;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Patterns;
import android.util.Xml;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.renegaderaces.activities.interfaces.ICTParentContainer;
import com.obvavia.renegaderaces.activities.interfaces.Validatable;
import com.obvavia.renegaderaces.enums.CTTextInputType;
import com.obvavia.renegaderaces.enums.XLayoutAttribute;
import com.obvavia.renegaderaces.util.ColorUtils;
import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;
import com.obvavia.renegaderaces.util.StringUtils;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * A CTControl component used to request and validate user input.
 * 
 */
public class CTComponentTextInput extends LinearLayout implements Validatable, TextWatcher
{

	private static final String LOG_TAG = "CTComponentTextInput";

	private String mID;

	private boolean mIsRequired;

	private EditText mInput;

	private TextView mLabel;

	private CTTextInputType mInputType;

	private Context mContext;

	private SeedPreferences mSettings;

	private FrameLayout mInputBorder;

	public CTComponentTextInput(final Context context, final ICTParentContainer container, final boolean required)
	{
		this(context, container, required, "");
	}

	public CTComponentTextInput(final Context context, final ICTParentContainer container, final boolean required, final String label)
	{
		this(context, container, required, label, XLayoutAttribute.Padding, 0);
	}

	public CTComponentTextInput(final Context context, final ICTParentContainer container, final boolean required, final int weight)
	{
		this(context, container, required, "", XLayoutAttribute.Padding, weight);
	}

	public CTComponentTextInput(final Context context, final ICTParentContainer container, final boolean required, final XLayoutAttribute xLayoutAtt)
	{
		this(context, container, required, "", xLayoutAtt, 0);
	}

	public CTComponentTextInput(final Context context, final ICTParentContainer container, final boolean required, final String label, final XLayoutAttribute xLayoutAtt)
	{
		this(context, container, required, label, xLayoutAtt, 0);
	}

	public CTComponentTextInput(final Context context, final ICTParentContainer container, final boolean required, final String label, final XLayoutAttribute xLayoutAtt, int weight)
	{
		super(context);
		mIsRequired = required;
		mSettings = SeedPreferences.getSettings(context, SeedPreferences.getSelectedSkin(context));
		mContext = context;

		if (!StringUtils.isNullOrEmpty(label))
		{

			mLabel = new TextView(context);
			mLabel.setText(label);
			mLabel.setTextColor(ColorUtils.parseColorSetting(mSettings.getString("DetailTextColor", "#000000")));
			LayoutParams bottomMargin = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			bottomMargin.setMargins(0, 0, 0, SeedUtils.getScaledPixels(5, context));
			mLabel.setLayoutParams(bottomMargin);

			addView(mLabel);
		}

		// read the EditText attributes from the ct_edit_text layout resource
		AttributeSet set = null;
		// The first EditText tag in the ct_edit_text layout supplies the attributes for mInput, so
		// styling can be changed in that resource instead of here.
		int res = getResources().getIdentifier("ct_edit_text", "layout", context.getPackageName());
		XmlResourceParser parser = getResources().getXml(res);
		int event = 0;

		while (event != XmlPullParser.END_DOCUMENT)
		{
			event = 0;
			try
			{
				event = parser.next();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				continue;
			}

			if (event == XmlPullParser.START_TAG)
			{
				if (parser.getName().equals("EditText"))
				{
					set = Xml.asAttributeSet(parser);
					// Setting the sentinel ends the loop at the first EditText tag. If no such tag
					// exists, set stays null and the EditText is built with default attributes.
					event = XmlPullParser.END_DOCUMENT;
				}
			}
		}

		// These calls run after construction, so they override the same attributes read from the
		// layout resource.
		mInput = new EditText(context, set);
		parser.close();
		mInput.setSingleLine(true);
		mInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mInput.setTextColor(Color.parseColor("#32373a"));
		mInput.setBackgroundColor(Color.parseColor("#ffffff"));
		mInput.setPadding(10, 10, 10, 10);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mInput.setLayoutParams(params);
		mInput.addTextChangedListener(this);

		// encapsulate EditText in a FrameLayout (for border styling)
		mInputBorder = new FrameLayout(context);
		mInputBorder.setPadding(1, 1, 1, 1);
		mInputBorder.setBackgroundColor(Color.parseColor("#32373a"));
		// The border frame has a fixed 36-unit scaled height, and its 1-pixel padding leaves a
		// 1-pixel border colour showing around mInput.
		LayoutParams wrapperLp = new LayoutParams(LayoutParams.MATCH_PARENT, SeedUtils.getScaledPixels(36, context));
		mInputBorder.setLayoutParams(wrapperLp);
		mInputBorder.addView(mInput);

		addView(mInputBorder);

		setGravity(Gravity.CENTER);
		setOrientation(VERTICAL);

		LayoutParams lp;

		// A positive weight takes priority over xLayoutAtt for the width. Width 0 lets the parent
		// LinearLayout share space by weight.
		if (weight > 0)
		{
			lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight);
		}
		else
		{
			if (xLayoutAtt == XLayoutAttribute.Padding || xLayoutAtt == XLayoutAttribute.Edge)
				lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			else
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}

		if (xLayoutAtt == XLayoutAttribute.Padding)
		{
			lp.setMargins(SeedUtils.getScaledPixels(container.getXMarginForChildren(), getContext()), 0, SeedUtils.getScaledPixels(container.getXMarginForChildren(), getContext()), 0);
		}

		lp.gravity = Gravity.CENTER;

		setLayoutParams(lp);

		// This default key is unique per instance until setKey replaces it. validate uses it as
		// the map key.
		mID = this.toString();
	}

	/**
	 * Sets the visual indication of an error in this control.
	 * 
	 * @param error
	 *            The error message to be displayed as part of the indication.
	 */
	private void setError(final String error)
	{
		Drawable dr = FileUtils.getDrawable(mContext, "indicator_input_error.png");
		// EditText.setError with a drawable requires the drawable's bounds to be set, otherwise
		// the icon is not drawn.
		dr.setBounds(new Rect(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight()));
		mInput.setError(error, dr);
		mInput.setBackgroundColor(Color.parseColor("#ffd1cf"));
		mInputBorder.setBackgroundColor(Color.parseColor("#eb5b3e"));
	}

	/**
	 * Resets the visual indication of an error in this control.
	 */
	private void clearError()
	{
		mInput.setError(null);
		// These colours must match the ones set in the constructor, so a cleared control looks
		// like a new one.
		mInput.setBackgroundColor(Color.parseColor("#ffffff"));
		mInputBorder.setBackgroundColor(Color.parseColor("#32373a"));
	}

	/**
	 * Sets the IME options on the input.
	 * 
	 * @param options
	 *            A combination of IME flags (e.g. next / done).
	 */
	public void setImeOptions(final int options)
	{
		mInput.setImeOptions(options);
	}

	/**
	 * Sets the type of input to capture.
	 * 
	 * @param type
	 *            The type of input to capture.
	 */
	public void setInputType(final CTTextInputType type)
	{

		mInputType = type;
		int inputType;
		switch (type)
		{
			case Email:
				inputType = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS;
				break;
			case Password:
				inputType = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD;
				break;
			case Numeric:
				inputType = EditorInfo.TYPE_CLASS_NUMBER;
				break;
			case CreditCard:
				inputType = EditorInfo.TYPE_CLASS_NUMBER;
				break;
			case Alphanumeric:
				inputType = EditorInfo.TYPE_CLASS_TEXT;
				// Alphanumeric input is always required, whatever was passed to the constructor.
				mIsRequired = true;
				break;
			case ExpirationDateSpinner:
				// TYPE_NULL keeps the soft keyboard from editing the field. The value is only set
				// from the date dialog.
				inputType = EditorInfo.TYPE_NULL;
				mInput.setOnTouchListener(new OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						// The dialog opens only on ACTION_UP, so one tap creates one dialog.
						// Returning true consumes every touch event.
						if (event.getAction() == MotionEvent.ACTION_UP)
						{
							createDialogWithoutDateField().show();
						}
						return true;
					}
				});
				break;
			default:
				Log.e(LOG_TAG, "Invalid input type");
				return;
		}

		mInput.setInputType(inputType);
	}

	private DatePickerDialog createDialogWithoutDateField()
	{
		DatePickerDialog.OnDateSetListener dateSelectorCallback = new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				// Adding 1 since the monthOfYear has a range from 0-11 where as we display date from 1-12.
				int month = monthOfYear + 1;
				// Output is MM/YY. For example, monthOfYear 2 becomes "03", and substring(2, 4)
				// keeps the last two digits of a four-digit year.
				mInput.setText((String.valueOf(month).length() < 2 ? ("0" + month) : month) + "/"+ String.valueOf(year).substring(2, 4));
			}

		};

		Calendar calendar = Calendar.getInstance();
		DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, dateSelectorCallback, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		try
		{
			// This gives you the field of the class you are interested
			Field[] datePickerDialogFields = datePickerDialog.getClass().getDeclaredFields();
			// This hides the day spinner of the dialog's DatePicker through reflection, leaving
			// month and year. If a field is not found, the dialog is shown unchanged. Any
			// exception is logged, and the dialog is still returned.
			for (Field datePickerDialogField : datePickerDialogFields)
			{

				if (datePickerDialogField.getName().equals("mDatePicker"))
				{
					// Oops, this won't work if the field is private or protected
					// You have to tell Java that you know the field is not private or
					// protected
					datePickerDialogField.setAccessible(true);

					DatePicker datePicker = (DatePicker) datePickerDialogField.get(datePickerDialog);

					// Now we are on DatePicker level
					Field[] datePickerFields = datePickerDialogField.getType().getDeclaredFields();
					for (Field datePickerField : datePickerFields)
					{
						if ("mDaySpinner".equals(datePickerField.getName()))
						{
							datePickerField.setAccessible(true);
							Object dayPicker = datePickerField.get(datePicker);

							((View) dayPicker).setVisibility(View.GONE);
						}
					}
				}
			}
			// set title of datepicker dialog null
			datePickerDialog.setTitle(null);

		}
		catch (Exception ex)
		{
			Log.e(LOG_TAG, ex.toString());
			ex.printStackTrace();
		}

		return datePickerDialog;
	}

	/**
	 * Gets the current value of input.
	 * 
	 * @return The current value of the input.
	 */
	public String getValue()
	{
		return mInput.getText().toString();
	}

	/**
	 * Sets the ID of this control for use when capturing all input on the parent container.
	 * 
	 * @param id
	 *            The ID of this control for use when capturing all input on the parent container.
	 */
	public void setKey(final String id)
	{
		mID = id;
	}

	/**
	 * Gets the ID of this control for use when capturing all input on the parent container.
	 * 
	 * @return The Id of this control for use when capturing all input on the parent container.
	 */
	public String getKey()
	{
		return mID;
	}

	/**
	 * Gets a reference to the {@link EditText} that captures user input.
	 * 
	 * @return A reference to the {@link EditText} that captures user input.
	 */
	public EditText getInput()
	{
		return mInput;
	}

	/**
	 * Gets a reference to the {@link TextView} displayed as a label for this control.
	 * 
	 * @return A reference to the {@link TextView} displayed as a label for this control.
	 */
	public TextView getLabel()
	{
		return mLabel;
	}

	/**
	 * Validates the data in this control based on the validation rules specified for it and returns a {@link HashMap} of the ID-Value associations.
	 * 
	 * @return A {@link HashMap} of the ID-String objects corresponding to the key-value pairs in this control. If this control fails validation, null is returned.
	 */
	public HashMap<String, Object> validate()
	{
		// This returns null on failure and sets the error indication. On success, it returns a
		// one-entry map of getKey() to the text.
		final String input = mInput.getText().toString();

		HashMap<String, Object> map = null;

		if (mInputType != null)
		{
			switch (mInputType)
			{
				case Email:
					if (!isValidEmail(input))
					{
						setError("Please enter a valid email address.");
						return map;
					}
				default:
					break;
			}
		}

		// The required check runs after the type-specific checks, so an empty optional Email field
		// passes.
		if (mIsRequired && StringUtils.isNullOrEmpty(input))
		{
			// A control built without a label has no name to give.
			setError(mLabel == null ? "This field is required." : String.format("\"%1$s\" is required.", mLabel.getText().toString()));
		}
		else
		{
			clearError();
			map = new HashMap<String, Object>();
			map.put(mID, getValue());
		}

		return map;
	}

	public final static boolean isValidEmail(CharSequence target)
	{
		// Empty input counts as valid so that optional email fields pass. Emptiness is checked
		// separately through mIsRequired.
		return TextUtils.isEmpty(target) || Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Any edit removes a shown error, so the error stays visible only until the user next
		// types.
		clearError();

		if (mInputType != null)
		{
			switch (mInputType)
			{
				case CreditCard:
					if (mSettings.getInt("DisableCreditCardFormatting", 0) == 0)
					{
						// Hyphens are stripped and reinserted every 4 digits. For example,
						// "123456789012" becomes "1234-5678-9012" (hyphens at 4 and 9). Digits
						// beyond the last group stay unhyphenated, for example "12345" becomes
						// "1234-5".
						StringBuilder result = new StringBuilder(s.toString().replace("-", ""));
						int hyphenFreq = 4;
						for (int i = hyphenFreq; result.length() > hyphenFreq && i < result.length(); i += 5)
						{
							result.insert(i, "-");
						}
						int cursorPos = mInput.getSelectionStart();
						// Cursor positions 5, 10 and 15 are where a hyphen was just inserted
						// before the cursor, so the cursor moves past it.
						if ((cursorPos > 0) && ((cursorPos % 5) == 0))
						{
							cursorPos++;
						}

						// The listener is removed so that setText does not call onTextChanged
						// again and reformat recursively.
						mInput.removeTextChangedListener(this);
						mInput.setText(result.toString());
						// The cursor is clamped because setSelection beyond the text length throws
						// IndexOutOfBoundsException.
						if (cursorPos > mInput.getText().length())
						{
							cursorPos = mInput.getText().length();
						}
						mInput.setSelection(cursorPos);
						mInput.addTextChangedListener(this);
					}
					break;
				default:
					break;
			}
		}
	}

	public void afterTextChanged(Editable s)
	{

	}

	/**
	 * Sets the label for this control.
	 * 
	 * @param labelText
	 *            The value for the label.
	 */
	public void setLabel(final String labelText)
	{
		if (mLabel == null)
		{
			mLabel = new TextView(mContext);
			mLabel.setText(labelText);
			mLabel.setTextColor(ColorUtils.parseColorSetting(mSettings.getString("DetailTextColor", "#000000")));
			LayoutParams bottomMargin = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			bottomMargin.setMargins(0, 0, 0, SeedUtils.getScaledPixels(5, mContext));
			mLabel.setLayoutParams(bottomMargin);
			// Index 0 keeps the label above the input border, matching the constructor's order.
			addView(mLabel, 0);
		}
		mLabel.setText(labelText);
	}
}
