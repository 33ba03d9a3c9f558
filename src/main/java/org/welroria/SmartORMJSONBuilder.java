/*
 * Generates Java source text for turning an annotated entity bean into JSON, working from
 * compile-time `Element` models of the bean's fields. Each `addField` call reads the field's
 * `WelroRiaField` annotation and appends statements to up to four buffers: the inherited `sb` for
 * a `JSONObject` keyed by column, `pushableRow` for an array of values, and `pushableAttributes`
 * and `pullableAttributes` for arrays of column names. `getCompletedString` then wraps those
 * buffers into four static methods that take the inherited `type` as the bean type. All fields
 * must therefore be added before `getCompletedString` is called.
 */
package org.welroria;

import javax.lang.model.element.Element;

/**
 * For building to JSON based on annotated fields in the targeted entity.
 */
public class SmartORMJSONBuilder extends WelroRiaUtils
        implements WelroRiaUtilsInterface {

    /**
     * Holds value statements, one per pushable field, in the same order that `pushableAttributes`
     * receives column names.
     */
    public StringBuilder pushableRow = new StringBuilder();

    /**
     * Holds column-name statements for pushable fields; index i here names the value at index i of
     * `pushableRow`.
     */
    public StringBuilder pushableAttributes = new StringBuilder();

    /**
     * Holds column-name statements for pullable fields only; no values are generated for these.
     */
    public StringBuilder pullableAttributes = new StringBuilder();

    public SmartORMJSONBuilder(Element annotateElement)
            throws NoClassDefFoundError {
        super(annotateElement);
    }

    /**
     * Static factory that forwards the select statement to the `String` constructor at the end of
     * the class.
     */
    public static SmartORMJSONBuilder compareSelect(String selectStatement) {
        return new SmartORMJSONBuilder(selectStatement);
    }

    /**
     * adds a fields JSON holding line of type
     * <pre>
     * <code>
     *     args.put("columnName", bean.getFieldName());
     * </code>
     * </pre>
     * where nullable values are guarded with a null check.
     *
     * @param element
     */
    public final void appendJsonObjectLine(Element element) {

        // The type's string form, such as "java.lang.Boolean" or "int", picks the branch below;
        // `boolean.class.toString()` and the other primitive class strings give the bare names
        // "boolean", "int" and so on, matching that form.
        String tRefType = ((Element)element).asType().toString();

        // The three tabs indent each generated statement inside the body of the generated method.
        sb.append("\t\t\t");

        String columnName = ((Element) element)
                .getAnnotation(WelroRiaField.class).columnName();
        // This opens the `put` call. Each branch below must close both the getter call and the
        // `put`, which is why every branch ends with a closing parenthesis before the semicolon.
        sb.append("args.put(\"")
                .append(columnName)
                .append("\", ");

        if (tRefType.equals("java.lang.Boolean")
                || tRefType.equals(boolean.class.toString())) {

            // Boolean getters use the "is" form; a field named `active` yields
            // `bean.isActive());`, while a field already named `isActive` is called as
            // `bean.isActive());` without a second prefix.
            if (!element.getSimpleName().toString().startsWith("is")) {
                sb.append("bean.is");
                sb.append(Character.toUpperCase(element.getSimpleName().charAt(0)))
                        .append(element.getSimpleName().subSequence(1, element.getSimpleName().length()));
            } else {
                sb.append("bean.").append(element.getSimpleName());
            }
            sb.append("());\n");

        }  else if (tRefType.equals("java.util.Date")) {
            // A Date is passed through the generated method's `parser` argument only when it is
            // non-null; a field `created` yields `bean.getCreated() !=null ?
            // parser.parse(bean.getCreated()) : null);`.
            sb.append("bean.get");
            sb.append(Character.toUpperCase(element.getSimpleName().charAt(0)))
                    .append(element.getSimpleName().subSequence(1, element.getSimpleName().length()));
            sb.append("() !=null ? ")
                    .append("parser.parse(bean.get");
            sb.append(Character.toUpperCase(element.getSimpleName().charAt(0)))
                    .append(element.getSimpleName().subSequence(1, element.getSimpleName().length()))
                    .append("()) : null);\n");

        } else if (tRefType.equals(short.class.toString())
                || tRefType.equals(int.class.toString())
                || tRefType.equals(long.class.toString())
                || tRefType.equals(float.class.toString())
                || tRefType.equals(double.class.toString())
                || tRefType.equals("byte[]")) {
            // Primitive numbers and `byte[]` are written as a plain getter call with no null
            // guard, e.g. `count` becomes `bean.getCount());`.
            sb.append("bean.get");
            sb.append(Character.toUpperCase(element.getSimpleName().charAt(0)))
                    .append(element.getSimpleName().subSequence(1, element.getSimpleName().length()));
            sb.append("());\n");

        } else if (tRefType.equals("java.lang.Short")
                || tRefType.equals("java.lang.Integer")
                || tRefType.equals("java.lang.Long")
                || tRefType.equals("java.lang.Float")
                || tRefType.equals("java.lang.Double")) {
            // Boxed numbers are also written as a plain getter call, so whatever the getter
            // returns, null included, goes straight into `put`.
            sb.append("bean.get");
            sb.append(Character.toUpperCase(element.getSimpleName().charAt(0)))
                    .append(element.getSimpleName().subSequence(1, element.getSimpleName().length()));
            sb.append("());\n");

        } else if (tRefType.equals("java.util.UUID")) {
            // A UUID is stored as its string form, with null kept as null.
            sb.append("bean.get")
                    .append(Character.toUpperCase(element.getSimpleName().charAt(0)))
                    .append(element.getSimpleName().subSequence(1, element.getSimpleName().length()))
                    .append("()!=null?");
            sb.append("bean.get");
            sb.append(Character.toUpperCase(element.getSimpleName().charAt(0)))
                    .append(element.getSimpleName().subSequence(1, element.getSimpleName().length()));
            sb.append("().toString():null);\n");

        } else if (tRefType.equals("java.lang.String")) {
            // Strings get the same null guard as UUIDs but are stored without conversion.
            sb.append("bean.get")
                    .append(Character.toUpperCase(element.getSimpleName().charAt(0)))
                    .append(element.getSimpleName().subSequence(1, element.getSimpleName().length()))
                    .append("()!=null?");
            sb.append("bean.get");
            sb.append(Character.toUpperCase(element.getSimpleName().charAt(0)))
                    .append(element.getSimpleName().subSequence(1, element.getSimpleName().length()));
            sb.append("():null);\n");

        } else if (((Element) element).getAnnotation(WelroRiaField.class).dataType()
                .equals(WelroRiaDataType.ENUM_STRING)) {
            // Only reached for types not matched above; enum-string fields are stored through
            // `toString()`, so the JSON holds the constant's text.
            sb.append("bean.get");
            sb.append(Character.toUpperCase(element.getSimpleName().charAt(0)))
                    .append(element.getSimpleName().subSequence(1, element.getSimpleName().length()));
            sb.append("() !=null ? ").append("bean.get");
            sb.append(Character.toUpperCase(element.getSimpleName().charAt(0)))
                    .append(element.getSimpleName().subSequence(1, element.getSimpleName().length()))
                    .append("().toString() : null);\n");

        } else {
            // Any remaining type is treated as a referenced object whose `getId()` is stored as a
            // string; a field `owner` yields `bean.getOwner() !=null ?
            // bean.getOwner().getId().toString() : null);`.
            sb.append("bean.get");
            sb.append(Character.toUpperCase(element.getSimpleName().charAt(0)))
                    .append(element.getSimpleName().subSequence(1, element.getSimpleName().length()));
            sb.append("() !=null ? ").append("bean.get");
            sb.append(Character.toUpperCase(element.getSimpleName().charAt(0)))
                    .append(element.getSimpleName().subSequence(1, element.getSimpleName().length()))
                    .append("().getId().toString() : null);\n");
        }
    }

    /**
     * Only pushable fields are added to the object body (the JSON pushed to the server); they also
     * add a value to the pushable row and their column name to the pushable attributes, and
     * pullable fields add only a column name. A field marked neither is left out.
     */
    @Override
    public void addField(Element element) throws NoClassDefFoundError {
        // Both checks run independently, so a field that is pushable and pullable gets its column
        // name into both attribute buffers. The value and the pushable column name are appended
        // together, which keeps `pushableRow` and `pushableAttributes` aligned by index.
        if (element.getAnnotation(WelroRiaField.class).pushable()) {
            appendJsonObjectLine(element);
            appendValueExpression(element, pushableRow);
            appendColumnName(element, pushableAttributes);
        }
        if (element.getAnnotation(WelroRiaField.class).pullable()) {
            appendColumnName(element, pullableAttributes);
        }
    }

    /**
     * Writes a one-argument `put` of the column name, e.g. `args.put("user_id");`, for the
     * `JSONArray` in a generated attribute method.
     */
    public final void appendColumnName(Element element, StringBuilder sb) {
        sb.append("\t\t\t");

        String columnName = element.getAnnotation(WelroRiaField.class).columnName();
        sb.append("args.put(\"")
                .append(columnName)
                .append("\");\n");
    }

    /**
     * Mirrors `appendJsonObjectLine` branch for branch, but writes to the given buffer and leaves
     * out the column-name key, producing `args.put(<value>);` for a `JSONArray`.
     */
    public final void appendValueExpression(Element element, StringBuilder sb) {
        String tRefType = element.asType().toString();

        sb.append("\t\t\t");

        // As in the object version, each branch below supplies the closing parentheses for both
        // the getter and this `put`.
        sb.append("args.put(");

        if (tRefType.equals("java.lang.Boolean")
                || tRefType.equals(boolean.class.toString())) {

            if (!element.getSimpleName().toString().startsWith("is")) {
                sb.append("bean.is");
                sb.append(Character.toUpperCase(element.getSimpleName().charAt(0)))
                        .append(element.getSimpleName().subSequence(1, element.getSimpleName().length()));
            } else {
                sb.append("bean.").append(element.getSimpleName());
            }
            sb.append("());\n");

        } else if (tRefType.equals("java.util.Date")) {
            sb.append("bean.get");
            sb.append(Character.toUpperCase(element.getSimpleName().charAt(0))).append(element.getSimpleName().subSequence(1, element.getSimpleName().length()));
            sb.append("() !=null ? ").append("parser.parse(bean.get");
            sb.append(Character.toUpperCase(element.getSimpleName().charAt(0))).append(element.getSimpleName().subSequence(1, element.getSimpleName().length())).append("()) : null);\n");

        }  else if (tRefType.equals(short.class.toString())
                || tRefType.equals(int.class.toString())
                || tRefType.equals(long.class.toString())
                || tRefType.equals(float.class.toString())
                || tRefType.equals(double.class.toString())
                || tRefType.equals("byte[]")) {
            sb.append("bean.get");
            sb.append(Character.toUpperCase(element.getSimpleName().charAt(0))).append(element.getSimpleName().subSequence(1, element.getSimpleName().length()));
            sb.append("());\n");
        } else if (tRefType.equals("java.lang.Short")
                || tRefType.equals("java.lang.Integer")
                || tRefType.equals("java.lang.Long")
                || tRefType.equals("java.lang.Float")
                || tRefType.equals("java.lang.Double")) {
            sb.append("bean.get");
            sb.append(Character.toUpperCase(element.getSimpleName().charAt(0))).append(element.getSimpleName().subSequence(1, element.getSimpleName().length()));
            sb.append("());\n");

        } else if (tRefType.equals("java.util.UUID")) {
           sb.append("bean.get").append(Character.toUpperCase(element.getSimpleName().charAt(0))).append(element.getSimpleName().subSequence(1, element.getSimpleName().length())).append("()!=null?");
            sb.append("bean.get");
            sb.append(Character.toUpperCase(element.getSimpleName().charAt(0))).append(element.getSimpleName().subSequence(1, element.getSimpleName().length())).append("().toString():null);\n");

        } else if (tRefType.equals("java.lang.String")) {
            sb.append("bean.get").append(Character.toUpperCase(element.getSimpleName().charAt(0))).append(element.getSimpleName().subSequence(1, element.getSimpleName().length())).append("()!=null?");
            sb.append("bean.get");
            sb.append(Character.toUpperCase(element.getSimpleName().charAt(0))).append(element.getSimpleName().subSequence(1, element.getSimpleName().length())).append("():null);\n");

        } else if (((Element) element).getAnnotation(WelroRiaField.class).dataType().equals(WelroRiaDataType.ENUM_STRING)) {
            sb.append("bean.get");
            sb.append(Character.toUpperCase(element.getSimpleName().charAt(0))).append(element.getSimpleName().subSequence(1, element.getSimpleName().length()));
            sb.append("() !=null ? ").append("bean.get");
            sb.append(Character.toUpperCase(element.getSimpleName().charAt(0))).append(element.getSimpleName().subSequence(1, element.getSimpleName().length())).append("().toString() : null);\n");

        } else {
            sb.append("bean.get");
            sb.append(Character.toUpperCase(element.getSimpleName().charAt(0))).append(element.getSimpleName().subSequence(1, element.getSimpleName().length()));
            sb.append("() !=null ? ").append("bean.get");
            sb.append(Character.toUpperCase(element.getSimpleName().charAt(0))).append(element.getSimpleName().subSequence(1, element.getSimpleName().length())).append("().getId().toString() : null);\n");
        }
    }


    /**
     * Builds a new builder on each call and only reads the four buffers, so calling it twice
     * returns the same text. The two bean-taking methods receive `type` as the parameter type and
     * a `WelroRiaDateInferface` for the Date branches; the two attribute methods take no bean
     * because they hold only column names.
     */
    @Override
    public StringBuilder getCompletedString() {

        StringBuilder sb = new StringBuilder();
        sb.append("\n\tpublic static JSONObject getJSONObject(")
                .append(type)
                .append(" bean, WelroRiaDateInferface parser) throws JSONException{\n");
        sb.append("\t\t\tJSONObject args = new JSONObject();\n");
        // `this.sb` is the inherited buffer filled by `appendJsonObjectLine`, not the local `sb`
        // being assembled here.
        sb.append(this.sb);
        sb.append("\t\t\treturn args;\n\t}\n");

        sb.append("\n\tpublic static JSONArray getPushableRow(")
                .append(type)
                .append(" bean, WelroRiaDateInferface parser) throws JSONException{\n");
        sb.append("\t\t\tJSONArray args = new JSONArray();\n");
        sb.append(pushableRow);
        sb.append("\t\t\treturn args;\n\t}\n");

        // An empty buffer still yields a valid method that returns an empty array.
        sb.append("\n\tpublic static JSONArray getPushableAttributes() throws JSONException{\n");
        sb.append("\t\t\tJSONArray args = new JSONArray();\n");
        sb.append(pushableAttributes);
        sb.append("\t\t\treturn args;\n\t}\n");

        sb.append("\n\tpublic static JSONArray getPullableAttributes() throws JSONException{\n");
        sb.append("\t\t\tJSONArray args = new JSONArray();\n");
        sb.append(pullableAttributes);
        sb.append("\t\t\treturn args;\n\t}\n");

        return sb;
    }

    /**
     * Returns the live buffer itself, so appends made through it show up in `getCompletedString`.
     */
    public StringBuilder getPullableAttributes() {
        return pullableAttributes;
    }

    /**
     * Returns the live buffer, not a copy.
     */
    public StringBuilder getPushableAttributes() {
        return pushableAttributes;
    }

    /**
     * Returns the live buffer, not a copy.
     */
    public StringBuilder getPushableRow() {
        return pushableRow;
    }

    /**
     * Used by `compareSelect`; the statement is handed to the superclass unchanged.
     */
    public SmartORMJSONBuilder(String selectStatement) {
        super(selectStatement);
    }
}
