/**
 * The font colour that the colour-cycling script of MediaUnitHighLighter gives an overlap zone: the same rule as its
 * Java getFontColor.
 */
var ColorPickerManager = {

	/**
	 * @param color the background colour as [r,g,b]
	 * @return "black" for light backgrounds, "white" otherwise
	 */
	getFontColor: function(color) {
		if (color[0] + color[1] + color[2] > 384) {
			return "black";
		}
		return "white";
	}
};
