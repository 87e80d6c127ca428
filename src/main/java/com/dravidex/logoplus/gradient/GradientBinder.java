/*
 * Describes a gradient as colour stops, a type (1 linear, 2 radial) and two endpoints given as
 * percentages of a box, converts it to and from a semicolon-separated text form, and builds an
 * Android Shader from it for a rectangle or a pair of points. GradientBinder's constructor pushes
 * a model's type and endpoints into a gdEditor and its colours and positions into a gdBar, then
 * hands the editor to the bar, so the model must be fully built before it is bound.
 */
package com.dravidex.logoplus.gradient;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

public class GradientBinder {
    gdBar bar;
    gdEditor editor;

    public GradientBinder(GradientModel gm, gdBar gdBar, gdEditor gdEditor) {
        bar = gdBar;
        editor = gdEditor;
        editor.setTypeAndCoords(gm.getType(), gm.getCoords());
        bar.setGradientAsync(gm.getColors(), gm.getPositions());
        bar.setEditor(editor);
    }

    /**
     * Defaults to a linear gradient from top centre (50,0) to bottom centre (50,100); coords
     * always hold x1, y1, x2, y2 in that order.
     */
    public static class GradientModel {

        private int[] colors;
        private float[] positions;
        private int[] coords;
        private int type = 1;
        /**
         * Only the parsing constructor sets this, to the whole input string, whether or not it
         * parses.
         */
        public String name = "";

        // Constructors
        public GradientModel() {
            this.colors = new int[]{Color.LTGRAY, Color.DKGRAY};
            this.positions = new float[]{0.0f, 1.0f};
            this.coords = new int[]{50, 0, 50, 100};
        }

        public GradientModel(int from, int to) {
            this.colors = new int[]{from, to};
            this.positions = new float[]{0.0f, 1.0f};
            this.coords = new int[]{50, 0, 50, 100};
        }

        /**
         * A first field other than "gradient" keeps the yellow-to-blue defaults; fewer than five
         * fields throws an index error that is caught, and because both setters run only after
         * every field has parsed, the defaults then stay whole. Number format errors are not
         * caught and leave the constructor.
         */
        public GradientModel(String string) {
            this.colors = new int[]{Color.YELLOW, Color.BLUE};
            this.positions = new float[]{0.0f, 1.0f};
            this.coords = new int[]{50, 0, 50, 100};

            this.name = string;

            String[] parts = string.split(";");

            try {
                if (parts[0].equals("gradient")) {
                    int t = Integer.parseInt(parts[1]);
                    int[] coords = parseInts( parts[2].split("/"));
                    int[] cols = parseInts( parts[3].split("/"));
                    float[] pos = parseFloats( parts[4].split("/"));

                    setTypeAndCoords(t, coords);
                    setColorStops(cols, pos);
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        /**
         * Separates elements with "/" and adds no trailing slash, e.g. {0.0, 1.0} becomes
         * "0.0/1.0"; an empty array appends nothing.
         */
        private void appendFloats(float[] a, StringBuilder sb) {
            for (int i = 0; i < a.length; i++) {
                sb.append(a[i]);
                if (i < a.length - 1) {
                    sb.append("/");
                }
            }
        }

        private void appendInts(int[] a, StringBuilder sb) {
            for (int i = 0; i < a.length; i++) {
                sb.append(a[i]);
                if (i < a.length - 1) {
                    sb.append("/");
                }
            }
        }

        /**
         * Writes gradient;type;coords;colors;positions, e.g. the default model starts
         * "gradient;1;50/0/50/100;", and colours go out as signed decimal ints so the parsing
         * constructor's Integer.parseInt reads them back.
         */
        public String serialize() {
            StringBuilder gradientString = new StringBuilder();
            gradientString.append("gradient;");
            gradientString.append(getType());
            gradientString.append(";");
            appendInts(getCoords(), gradientString);
            gradientString.append(";");
            appendInts(getColors(), gradientString);
            gradientString.append(";");
            appendFloats(getPositions(), gradientString);

            return gradientString.toString();
        }

        // Getters
        public int[] getColors() {
            return this.colors;
        }

        public int[] getCoords() {
            return this.coords;
        }

        public float[] getPositions() {
            return this.positions;
        }

        public int getType() {
            return this.type;
        }

        // Helpers
        public float getLength() {
            float r = Math.max((float) Math.sqrt( Math.pow(this.coords[0]-this.coords[2], 2) + Math.pow(this.coords[1]-this.coords[3], 2)), 0.1f);
            return r > 1 ? r : 1;
        }

        public Shader createShaderBetween(PointF a, PointF b) {
            return createShader( a.x, a.y, b.x, b.y);
        }

        /**
         * Any type other than 1 or 2 yields null, so callers must handle a missing shader.
         */
        public Shader createShader(float x1, float y1, float x2, float y2) {

            // type 2 is radial, type 1 is linear
            if (this.type == 2) {
                // The radius is the distance from the centre (x1,y1) to (x2,y2), floored at 0.1
                // because RadialGradient rejects a radius of zero.
                return new RadialGradient( x1, y1, Math.max((float) Math.sqrt((Math.pow(x1-x2, 2) + Math.pow(y1-y2, 2))), 0.1f), this.colors, this.positions, Shader.TileMode.CLAMP);
            } else if (this.type == 1) {
                return new LinearGradient( x1, y1, x2, y2, this.colors, this.positions, Shader.TileMode.CLAMP);
            }
            return null;
        }

        /**
         * Scales the percentage coords into the rectangle, e.g. left 10, top 20, width 200, height
         * 100 with coords 50,0,50,100 gives (110,20) to (110,120).
         */
        public Shader createShaderInRect(Rect position) {
            float x1 = coords[0] / 100.0f * position.width() + position.left;
            float y1 = coords[1] / 100.0f * position.height() + position.top;
            float x2 = coords[2] / 100.0f * position.width() + position.left;
            float y2 = coords[3] / 100.0f * position.height() + position.top;

            return createShader( x1, y1, x2, y2);
        }

        public Shader createShaderInRectF(RectF position) {
            float x1 = coords[0] / 100.0f * position.width() + position.left;
            float y1 = coords[1] / 100.0f * position.height() + position.top;
            float x2 = coords[2] / 100.0f * position.width() + position.left;
            float y2 = coords[3] / 100.0f * position.height() + position.top;

            return createShader( x1, y1, x2, y2);
        }

        // Setters
        public void setColorStops(int[] colors, float[] positions) {
            this.colors = colors;
            this.positions = positions;
        }

        public void setTypeAndCoords(int type, int[] coords) {
            this.type = type;
            this.coords = coords.clone();
        }
        public void setType(int type) {
            this.type = type;
        }

        /**
         * Each "/"-separated piece is parsed in order, e.g. "50/0/50/100" gives {50, 0, 50, 100}.
         */
        float[] parseFloats(String[] a) {
            float[] result = new float[a.length];

            for (int i = 0; i < a.length; i++) {
                result[i] = Float.parseFloat(a[i]);
            }
            return result;
        }
        int[] parseInts(String[] a) {
            int[] result = new int[a.length];

            for (int i = 0; i < a.length; i++) {
                result[i] = Integer.parseInt(a[i]);
            }
            return result;
        }
    }

}
