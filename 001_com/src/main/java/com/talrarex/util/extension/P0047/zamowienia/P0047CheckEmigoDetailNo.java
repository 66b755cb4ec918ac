/*
 * Registers, through the CustomValidator annotation, a validator for the attached quantity of
 * emigo order items. Its validate body is empty, so it reads neither the form nor the parameters
 * and adds nothing to errors.
 */
package com.talrarex.util.extension.P0047.zamowienia;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

/**
 * 
 * Walidator ilosci podlaczonych pozycji zamowien emigo.
 * Nie zglasza zadnych bledow walidacji.
 */
@CustomValidator(description="Sprawdzenie czy pod\u0142\u0105czona ilo\u015b\u0107 poszczeg\u00f3lnych pozycji zam\u00f3wie\u0144 emigo jest zgodna z zapasem")
public class P0047CheckEmigoDetailNo implements CustomValdadorFormValidator {

	@Override
	public void validate(CustomActivityForm form, ValidationErrors errors,
			CustomParameter... parameters) {
		// brak weryfikacji
	}
}
