{"views": [
  {"name": "lblXivato", "type": "Label", "left": 10, "top": 10, "width": 30, "height": 30, "color": "#FF9E9E9E"},
  {"name": "lblPassKey", "type": "Label", "left": 50, "top": 10, "width": 260, "height": 30, "textSize": 18, "textColor": "#FF000000"},
  {"name": "panBloques", "type": "Panel", "left": 0, "top": 50, "width": 320, "height": 410, "color": "#FFECEFF1"}
]}
